package prilatia.net.optixapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "prilatia.net.optixapp.flockmpls";
  public static final String BUILD_TYPE = "release";
  public static final String GIT_SHA = "77cc744cf";
  public static final String VERSION_NAME = "6.2.3 (1)";
  public static final int VERSION_CODE = 6020301;
  public static final String API_PATH = "https://app.example/api/";
  public static final String GRAPHQL_PATH = "https://graph.example/graphql";
  public static final String HOST_NAME = "workspace.example";
  public static final String STRIPE_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY";
  public static final int REMOVE_BRANDING = 0;
  public static final int VENUE_ID = 21914;
}
