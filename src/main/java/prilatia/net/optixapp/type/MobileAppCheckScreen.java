// Written by hand in the form Apollo Android 2.5's Java codegen gives for a schema enum.
package prilatia.net.optixapp.type;

public enum MobileAppCheckScreen {
  ORG_GENERIC("ORG_GENERIC"),

  WEBPAGE("WEBPAGE"),

  UPDATE_APP("UPDATE_APP"),

  $UNKNOWN("$UNKNOWN");

  private final String rawValue;

  MobileAppCheckScreen(String rawValue) {
    this.rawValue = rawValue;
  }

  public String rawValue() {
    return rawValue;
  }

  public static MobileAppCheckScreen safeValueOf(String rawValue) {
    for (MobileAppCheckScreen enumValue : values()) {
      if (enumValue.rawValue.equals(rawValue)) {
        return enumValue;
      }
    }
    return MobileAppCheckScreen.$UNKNOWN;
  }
}
