/*
 * Collects the callbacks that SpcJniApi.spcInitialize receives: key/value storage split into a
 * secure and a public store, device and client identity strings, encryption with the master or a
 * new password, temp file names, nag-screen notices and the local-sync pairing steps. confirmAuth
 * is the only method here that does not declare SpcException; it signals refusal through the
 * container it returns instead.
 */
package com.cyvatro.android.spc.api.ifc;

import com.cyvatro.android.core.enc.XString;

public interface SpcJniApiInitCallback {

    /**
     * Secure and public values are separate get/set pairs keyed by the same kind of itemId string.
     */
    public String getSecureValue(final String itemId) throws SpcException;

    public void setSecureValue(final String itemId, final String itemVal) throws SpcException;

    public String getPublicValue(final String itemId) throws SpcException;

    public void setPublicValue(final String itemId, final String itemVal) throws SpcException;

    public ConfirmAuthContainer confirmAuth(final String deviceId);

    /**
     * The constructor chosen fixes approved. With a pin it is SPC_LOCALSYNC_AUTH_APPROVE (1).
     * Without one it is SPC_LOCALSYNC_AUTH_NOTAPPROVE (0) and pin is the empty string.
     */
    public class ConfirmAuthContainer {
        public static final int SPC_LOCALSYNC_AUTH_APPROVE = 1;
        public static final int SPC_LOCALSYNC_AUTH_NOTAPPROVE = 0;

        public final int approved;

        /**
         * Unlike approved, pin is not final and can be reassigned after construction.
         */
        public String pin;

        public ConfirmAuthContainer(final String pin) {
            this.approved = SPC_LOCALSYNC_AUTH_APPROVE;
            this.pin = pin;
        }

        public ConfirmAuthContainer() {
            this.approved = SPC_LOCALSYNC_AUTH_NOTAPPROVE;
            this.pin = "";
        }

        public int getApproved() {
            return approved;
        }

        public String getPin() {
            return pin;
        }
    }

    public void pinGenerated(final String pin) throws SpcException;

    public void sendPacket(final String packet, final String packetData, final String destinationDeviceId) throws SpcException;

    public byte[] encryptWithNewPassword(final byte[] data, final XString password) throws SpcException;

    /**
     * Neither master-password method takes a password argument, unlike encryptWithNewPassword,
     * which receives it as an XString.
     */
    public byte[] encryptWithMasterPassword(final byte[] data) throws SpcException;

    public byte[] decryptWithMasterPassword(final byte[] data) throws SpcException;

    public String getTempFileName() throws SpcException;

    public void nagScreenNotification(final int id,
                                      final int weight,
                                      final int flags,
                                      final String header,
                                      final String text,
                                      final String policyURL) throws SpcException;
    
    public String getDeviceId() throws SpcException;

    public String getDeviceName() throws SpcException;

    public String getPackageId() throws SpcException;

    public String getClientVersion() throws SpcException;

    public String getOsType() throws SpcException;

    public String getLanguage() throws SpcException;

    public GetLicenseCont getLicense() throws SpcException;

    /**
     * Holder returned by getLicense, carrying the client license and license state as two final
     * strings.
     */
    public class GetLicenseCont {
        public final String clientLicense;
        public final String licenseState;

        public GetLicenseCont(final String clientLicense, final String licenseState) {
            this.clientLicense = clientLicense;
            this.licenseState = licenseState;
        }

        public String getClientLicense() {
            return clientLicense;
        }

        public String getLicenseState() {
            return licenseState;
        }
    }
}
