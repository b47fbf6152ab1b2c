package JaldeLor;

/**
 * A plain stand-in for the product's licensing, not the licensing itself: it reports that no
 * licence is installed, makes no key and unlocks nothing.
 */
class ProductLicense {
  static String getLicenseDesc() {
    return "No licence is installed (licensing stand-in).";
  }

  /**
   * There is no licence, so there is no serial number: always fails.
   */
  static String getSerialNumber(boolean[] trial, boolean[] expired, int[] daysLeft) throws Exception {
    throw new Exception("No licence is installed, so there is no serial number.");
  }

  static Telemetry getTelemetryInstance() {
    return new Telemetry();
  }
}
