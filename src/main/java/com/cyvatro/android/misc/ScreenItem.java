package com.cyvatro.android.misc;

import java.io.Serializable;

/**
 * Interface for generic screen item. It should be represented by POJO.
 */
public interface ScreenItem extends Serializable {

}
