package app.h5log

import app.util4.Event

/** Posted on EventBus by LoginManager2.saveLoginInfo once the login data is stored. */
class LoginEvent : Event

/** Posted on EventBus by LoginManager2.logout once the login data and cookies are cleared. */
class LogoutEvent : Event
