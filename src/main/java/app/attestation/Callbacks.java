/*
 * Groups the fixed probe settings behind getters. Callers reach each nested group through the
 * matching getter of the outer interface.
 */
package app.attestation;

/**
 * The fixed probe settings, grouped by kind.
 */
public interface Callbacks {
    Values getValues();

    Names getNames();

    Info getInfo();

    String getVersion();

    Callback getPaths();

    interface Values {
        /**
         * Every value is a boxed Integer, so an implementation may return null, and a caller that
         * unboxes it would then throw NullPointerException.
         */
        Integer getDefaultFlag();

        Integer getZero();

        Integer getOne();

        Integer getSpecialFlag();

        Integer getSecureFlag();

        Integer getKeyFlag();

        Integer getOneFlag();

        Integer getRootFlag();

        Integer getTestFlag();

        Integer getBuildFlag();

        Integer getSystemFlag();

        Integer getSuFlag();

        Integer getVersionCode();
    }

    interface Info {
        boolean isEnabled();

        boolean isBlocked();

        boolean isDisabled();

        String getSource();

        String getDescription();
    }

    /**
     * Holds three path lists; getPaths on the outer interface returns this group.
     */
    interface Callback {
        String[] getBinaryPaths();

        String[] getFilePaths();

        String[] getWritablePaths();
    }

    interface Options {
    }

    interface Names {
        String getNamePrefix();
    }
}
