package app.ui.contract;

import app.api.core.Navigator;

/**
 * Screen contract for a domain check: the input, its whois fields and risk level.
 */
public interface SettingsView extends Navigator {
    void showLoading();
    void dismissLoading();
    void hideSoftInput();
    void setDomainInput(String text);
    void setResultVisible(boolean visible);
    void setRiskLevelVisibility(int visibility);
    void setRiskTipsVisibility(int visibility);
    void showDns(String text);
    void showDomain(String text);
    void showExpiresTime(String text);
    void showRegisterTime(String text);
    void showRegistrar(String text);
    void showRisk(String text1, int resId2);
    void showStatus(String text);
    void showUpdateTime(String text);
}
