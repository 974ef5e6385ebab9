/*
 * A page of TopUpPackage items that also carries two terms strings, termsTH and termsEN; the class
 * and its accessors are final, so none can be overridden.
 */
package com.dravonex.fastprint.models.data.topup;

import com.dravonex.fastprint.models.data.BasePage;

public final class TopUpPackages extends BasePage<TopUpPackage> {
    private String termsTH;
    private String termsEN;

    public final String getTermsTH() {
        return termsTH;
    }

    public final void setTermsTH(String termsTH) {
        this.termsTH = termsTH;
    }

    public final String getTermsEN() {
        return termsEN;
    }

    public final void setTermsEN(String termsEN) {
        this.termsEN = termsEN;
    }

    public TopUpPackages() {
    }
}
