package synoria.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "synoria.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "play_store";
  public static final int VERSION_CODE = 7033;
  public static final String VERSION_NAME = "7.3.3";
  public static final String BASE_URL = "http://console.example/pandora_console/enterprise/meta/include/";
  public static final String defaultServerAddr = "0.0.0.0";
  public static final boolean MODO_SILENCIOSO = false;
  public static final boolean MODO_TIEMPO_REAL = true;
  public static final String defaultGetaway = "0.0.0.1";
  public static final long COMPILATION_TIMESTAMP = 1699443143900L;
}
