// Stand-in for Huawei's ScanKit (not served): the members the scan plug-in calls.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    /** The code types to look for; 0 stands for all of them. */
    public final int scanTypes;

    HmsScanAnalyzerOptions(int scanTypes) {
        this.scanTypes = scanTypes;
    }

    public static class Creator {
        private int scanTypes;

        public Creator setHmsScanTypes(int scanTypes) {
            this.scanTypes = scanTypes;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes);
        }
    }
}
