/*
 * Names the report record table and its signature column; the id column comes from BaseColumns.
 */
package app.report2;

import android.provider.BaseColumns;

public class ReportRecordContract implements BaseColumns {
    public static final String TABLE_NAME       = "selronex_report_record";
    public static final String COLUMN_SIG       = "sig";
}
