package prilatia.net.optixapp.dataModels;

import java.io.Serializable;

import prilatia.net.optixapp.type.MobileAppCheckScreen;

/** What the mobile-app check asks the app to show or do; every field may be absent. */
public class MobileAppCheckInfo implements Serializable {
    /** Epoch seconds before which the check's message is not shown again. */
    public Integer doNotRepeatUntil;
    public MobileAppCheckScreen messageScreen;
    public String canvasUrl;
    public String title;
    public String message;
    public String linkTo;
    public String linkText;
    public Boolean shouldAuthenticate;
    public Boolean shouldSelectOrganization;
    public Boolean shouldSelectLocation;
}
