/*
 * Translates an SPC failure into an unlock error code through a fixed table keyed on its return
 * value, and refines return value 4 by the last SPC code. The second method wraps that code
 * together with the original exception.
 */
package com.cyvatro.android.unlocklibhelper.dialog;

import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;

public class ErrorCodes {
  public static int spcException2spUnlockCode(SpcException spcException) {
    if (spcException.getSpcRet() == 3){
      return 4;
    } else if (spcException.getSpcRet() == 8) {
      return 9;    
    } else if (spcException.getSpcRet() == 1) {
      return 3;
    } else if (spcException.getSpcRet() == 5) {
      return 10;
    } else if (spcException.getSpcRet() == 6) {
      return 2;
    } else if (spcException.getSpcRet() == 4) {
      // network error, refined by the last SPC code
      int spcCode = spcException.getLastSpcCode();
      if (spcCode == 5002) {
        return 5;
      } else if(spcCode == 5003) {
        return 6;
      } else if(spcCode == 5004 || spcCode == 5006) {
        return 7;
      } else if(spcCode == 5007) {
        return 8;
      } else if(spcCode == 5005) {
          return 11;
      }
    }
    // Any return value not listed falls through to 2, the same as return value 6. So does a return
    // value of 4 whose last code is unlisted (for example 5001).
    return 2;
  }

  public static SpUnlockException spcException2spUnlockException(SpcException spcException) {
    int code = spcException2spUnlockCode(spcException);
    return new SpUnlockException(code, spcException);
  }
}
