/*
 * Reports bad RSA key data as an SpcException with spcRet fixed at 6.
 */
package com.cyvatro.android.spc.api.ifc;

public class SpcRsaKeyDataException extends SpcException {

    public SpcRsaKeyDataException(String msg) {
        super(6, msg);
    }

}
