package com.landaren.combo.interf

public interface IUAModule: IComboModuleInterfaceRoot {
    public fun show(params: IUACallback)

    public fun showWithParams(json: String, params: IUACallback)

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
}
