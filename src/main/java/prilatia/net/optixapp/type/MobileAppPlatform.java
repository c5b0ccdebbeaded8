// Written by hand in the form Apollo Android 2.5's Java codegen gives for a schema enum.
package prilatia.net.optixapp.type;

public enum MobileAppPlatform {
  ANDROID("ANDROID");

  private final String rawValue;

  MobileAppPlatform(String rawValue) {
    this.rawValue = rawValue;
  }

  public String rawValue() {
    return rawValue;
  }
}
