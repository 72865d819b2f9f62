/*
 * Holds the string constants used in the crash-tracking report maps: parameter key names,
 * file-size bucket labels that are sent as values, and error-code strings. Reports carry the
 * string values, not the constant names, so changing a value's text changes what receivers see,
 * while renaming a constant only affects code.
 */
package app.crash2

object ReportKeys{
        const val ERR_SDK_INTERNAL_ERROR="err_sdk_internal_error"
        /**
         * Keys written by reportFileSize: the truncated KB count, the caller's report ID, and,
         * under FILE_SIZE_TYPE, one of the bucket labels below.
         */
        const val KEY_FILE_SIZE_REAL="key_file_size_real"
        const val KEY_FILE_SIZE_REPORT_ID="key_file_size_report_id"
        const val FILE_SIZE_TYPE="file_size_type"
        /**
         * Bucket labels returned by CrashTrackManager.fileSizeType, in ascending order of size;
         * each label covers a range ending at the next label's lower bound.
         */
        const val LESS_THEN_100KB="less_then_100kb"
        const val BETWEEN_100KB_AND_500KB="between_100kb_and_500kb"
        const val BETWEEN_500KB_AND_1MB="between_500kb_and_1mb"
        const val BETWEEN_1MB_AND_3MB="between_1mb_and_3mb"
        const val BETWEEN_3MB_AND_5MB="between_3mb_and_5mb"
        const val BETWEEN_5MB_AND_10MB="between_5mb_and_10mb"
        const val MORE_THEN_10MB="more_then_10mb"
        /**
         * Keys for the common fields that addCommonParams adds to every report map. Because these
         * are put last, any same-named key set earlier is replaced.
         */
        const val CLIENT_TYPE="client_type"
        const val SDK_VERSION="sdk_version"
        const val OS_VERSION="os_version"
        const val DEVICE_BRAND="device_brand"
        const val DEVICE_MANUFACTURER="device_manufacturer"
        const val PACKAGE_NAME="package_name"
        const val BUILD_ID="build_id"
        /**
         * Keys written by reportError: the caller's tag, the newline-joined stack frames, the
         * throwable's toString, and the optional extra message.
         */
        const val REPORT_TAG="report_tag"
        const val ERROR_STACK="error_stack"
        const val ERROR_STACK_MESSAGE="error_stack_message"
        const val EXTRA_ERROR_MESSAGE="extra_error_message"
        /**
         * Error codes for the extra-data append steps: empty path, missing file, failed parameter
         * read and failed file write.
         */
        const val ERR_EXTRA_DATA_APPEND_PATH_EMPTY="err_extra_data_append_path_empty"
        const val ERR_EXTRA_DATA_APPEND_FILE_NOT_EXIST="err_extra_data_append_file_not_exist"
        const val ERR_EXTRA_DATA_APPEND_PARAMS_GET_FAILED="err_extra_data_append_params_get_failed"
        /**
         * The value text here is not simply the constant name in lower case, so reports must be
         * matched on the value.
         */
        const val ERR_EXTRA_DATA_APPEND_WRITE_FILE_FAILED="err_extra_data_append_write_file_filed"
        /**
         * Error codes for the report pipeline: an empty parameter map, a parse failure,
         * file-to-byte and Base64 conversion, the request itself, exhausted retries, a missing
         * Java or native stack, and an invalid build ID.
         */
        const val ERR_REPORT_PARAMS_MAP_IS_EMPTY="err_report_params_map_is_empty"
        const val ERR_REPORT_PARSE_ERROR="err_report_parse_error"
        const val ERR_REPORT_FILE_TO_BYTE_FAILED="err_report_file_to_byte_failed"
        const val ERR_REPORT_BASE64_FAILED="err_report_base64_failed"
        const val ERR_REPORT_REQUEST_FAILED="err_report_request_failed"
        const val ERR_REPORT_ALL_RETRY_FAILED="err_report_all_retry_failed"
        /**
         * As with the append write code, these two values differ in spelling from their constant
         * names.
         */
        const val ERR_REPORT_JAVA_STACK_TRACE_NOT_FOUND="err_report_java_stack_strace_not_found"
        const val ERR_REPORT_NATIVE_STACK_TRACE_NOT_FOUND="err_report_native_stack_strace_not_found"
        const val ERR_REPORT_BUILD_ID_INVALID="err_report_build_id_invalid"
        /**
         * Error codes for parsing a file: empty path, missing file, empty file and a failed
         * tombstone parse.
         */
        const val ERR_PARSE_PATH_IS_EMPTY="err_parse_path_is_empty"
        const val ERR_PARSE_FILE_NOT_EXIST="err_parse_file_not_exist"
        const val ERR_PARSE_FILE_IS_EMPTY="err_parse_file_is_empty"
        const val ERR_PARSE_TOMBSTONE_ERROR="err_parse_tombstone_error"
        /**
         * Error codes for an empty delete path and for exceeding the file count or size limits.
         */
        const val ERR_DELETE_FILE_PATH_IS_EMPTY="err_delete_file_path_is_empty"
        const val ERR_FILE_COUNT_OUT_OF_LIMIT="err_file_count_out_of_limit"
        const val ERR_FILE_SIZE_OUT_OF_LIMIT="err_file_size_out_of_limit"
        /**
         * Error codes for the two named init steps.
         */
        const val ERR_INIT_LOAD_SO_FAILED="err_init_load_so_failed"
        const val ERR_INIT_NATIVE_INIT_FAILED="err_init_native_init_failed"
    }
