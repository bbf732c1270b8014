// Stand-in for the Play Store's install-referrer service, which only the Play Store app ships: the
// binder that the install referrer library reaches, answering with the referrer that it was given.
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

public class GetInstallReferrerService extends IGetInstallReferrerService.Stub {
    private final String referrer;

    public GetInstallReferrerService(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        return details;
    }
}
