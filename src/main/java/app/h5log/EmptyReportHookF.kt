/*
 * Declares an empty marker class that implements Event and carries no data.
 */
package app.h5log

import app.util4.Event

class EmptyReportHookF : Event
