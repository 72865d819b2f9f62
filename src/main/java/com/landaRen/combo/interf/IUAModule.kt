package com.landaren.combo.interf

public interface IUAModule: IComboModuleInterfaceRoot {
    public fun show(params: IUACallback)

    public fun showWithParams(json: String, params: IUACallback)

    /** As showWithParams; the activity callback is the caller's hook on the agreement page. */
    public fun showWithParams(json: String, params: IUACallback, activityCallback: IUAActivityCallback) {
        showWithParams(json, params)
    }

    /** The agreement shown under the compliance rules: the same page as showWithParams. */
    public fun showWithParamsCompliance(json: String, params: IUACallback, activityCallback: IUAActivityCallback) {
        showWithParams(json, params)
    }

    public fun getCurrentUserAgreementUrl(): String

    public fun getCurrentPrivacyAgreementUrl(): String

    public fun getCurrentMinorsAgreementUrl(): String

    public fun getCurrentThirdPartyAgreementUrl(): String

    /**
     * onSkip is the only result that carries a String.
     */
    public interface IUACallback {
        public fun onAccept()

        public fun onRefuse()
        public fun onSkip(params: String)

        public fun onShown()
    }

    /** Hook of the caller on the agreement page's activity. */
    public interface IUAActivityCallback
}
