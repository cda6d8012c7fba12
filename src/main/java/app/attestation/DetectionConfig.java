/*
 * Holds one lazily created configuration object that gives the detection code its info, values,
 * names and path lists, all built from a single ClientConfig. The debuggable flag is read once
 * from settings.isEnabled() in the constructor. It then decides which description ProbeInfo
 * returns, and whether several IntegerValues flags carry a ResultCodes constant or zero. The
 * provider classes are inner (non-static), so each call reads the enclosing instance's settings
 * and debuggable fields.
 */
package app.attestation;

import i1.ClientConfig;

public class DetectionConfig implements Callbacks {
    /**
     * volatile so that a thread which sees a non-null reference through the unlocked check in
     * getInstance also sees the fully constructed fields.
     */
    public static volatile DetectionConfig instance;

    /**
     * Double-checked locking: the first read skips the lock once an instance exists, and the
     * second read inside the lock stops two threads that both saw null from each building one.
     * Only the first successful call uses settings; later calls ignore their argument and return
     * the existing instance.
     */
    public static DetectionConfig getInstance(ClientConfig settings) {
        if (instance == null) {
            synchronized (DetectionConfig.class) {
                if (instance == null) {
                    instance = new DetectionConfig(settings);
                }
            }
        }
        return instance;
    }

    public final ClientConfig settings;

    /**
     * Each provider is created once per DetectionConfig and handed out as-is by the matching
     * getter.
     */
    public final Info info = new ProbeInfo();
    public final Callback paths = new PathsProvider();
    public final Options options = new EmptyOptions();
    public final Values values = new IntegerValues();
    public final Names names = new NullNameProvider();

    /**
     * Fixed at construction, so a later change in what settings.isEnabled() returns is not seen by
     * the providers.
     */
    public final boolean debuggable;

    public DetectionConfig(ClientConfig settings) {
        this.settings = settings;
        this.debuggable = settings.isEnabled();
    }

    @Override
    public Values getValues() {
        return values;
    }

    @Override
    public Names getNames() {
        return names;
    }

    @Override
    public Info getInfo() {
        return info;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public Callback getPaths() {
        return paths;
    }

    public static class EmptyOptions implements Options {
    }

    public class ProbeInfo implements Info {

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isBlocked() {
            return false;
        }

        @Override
        public boolean isDisabled() {
            return false;
        }

        @Override
        public String getSource() {
            return null;
        }

        @Override
        public String getDescription() {
            // Chooses between two fixed strings by the debuggable flag captured at construction.
            if (DetectionConfig.this.debuggable)
                return (StringDecoder.decode("005B3249C0CEA8755E61938F45D79337B3A8555FC70CB2FD54D15FCBAFBDB91A0E492001D0C4B463447785C612848322AEAF4D5A841CFDAF5A93069DB7B7EF41511D720A9C80E636196795B41B8A9709F3EC0C5FAC0EBDAD4789019DC6B8F21E0D70314BDA80E2753566998848959926E6F20A559652A7A859950D9AC6B2EF1C3746285DD68C"));
            else
                return (StringDecoder.decode("005B3249C0CEA8755E61938F45D79337B3A8555FC70CB2FD54D15FCBAFBDB91A0E492001D0C4B463447785C612848322AEAF4D5A841CFDAF5A93069DB7B7EF41511D720A9C80E636196795B41B8A9709E7FB15649201B7BB5A8F0CA6FFACE51E37583450C791A8050E6D95D4078C8033EFF70D5ECE1BB2A546830BA6F5B1E7240141225CCB"));
        }
    }

    public class IntegerValues implements Values {

        @Override
        public Integer getDefaultFlag() {
            return ResultCodes.timeoutErrorCode;
        }

        @Override
        public Integer getZero() {
            return 0;
        }

        @Override
        public Integer getOne() {
            return 1;
        }

        /**
         * The special, secure, root, build, system and su flags follow one pattern: 0 when
         * debuggable is false, otherwise a ResultCodes constant (for the root flag, 1).
         */
        @Override
        public Integer getSpecialFlag() {
            return DetectionConfig.this.debuggable ? ResultCodes.sdkErrorCode : 0;
        }

        @Override
        public Integer getSecureFlag() {
            return DetectionConfig.this.debuggable ? ResultCodes.certErrorCode : 0;
        }

        @Override
        public Integer getKeyFlag() {
            return ResultCodes.networkErrorCode;
        }

        @Override
        public Integer getOneFlag() {
            return 1;
        }

        @Override
        public Integer getRootFlag() {
            return DetectionConfig.this.debuggable ? 1 : 0;
        }

        @Override
        public Integer getTestFlag() {
            return ResultCodes.storeErrorCode;
        }

        @Override
        public Integer getBuildFlag() {
            return DetectionConfig.this.debuggable ? ResultCodes.keyErrorCode : 0;
        }

        @Override
        public Integer getSystemFlag() {
            return DetectionConfig.this.debuggable ? ResultCodes.signatureErrorCode : 0;
        }

        @Override
        public Integer getSuFlag() {
            return DetectionConfig.this.debuggable ? ResultCodes.unknownErrorCode : 0;
        }

        @Override
        public Integer getVersionCode() {
            return 1;
        }
    }

    public class NullNameProvider implements Names {

        @Override
        public String getNamePrefix() {
            return null;
        }
    }

    /**
     * Each call reads straight from settings, so the arrays follow whatever the ClientConfig
     * returns at that moment.
     */
    public class PathsProvider implements Callback {

        @Override
        public String[] getBinaryPaths() {
            return DetectionConfig.this.settings.getHosts();
        }

        @Override
        public String[] getFilePaths() {
            return DetectionConfig.this.settings.getKeys();
        }

        @Override
        public String[] getWritablePaths() {
            // Wraps the single id in a one-element array to fit the String[] contract.
            return new String[]{DetectionConfig.this.settings.getId()};
        }
    }
}
