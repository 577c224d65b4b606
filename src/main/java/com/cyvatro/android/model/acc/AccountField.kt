/*
 * Holds one account field's id, type and string value as a value-compared record.
 */
package com.cyvatro.android.model.acc

data class AccountField(val fieldId: Long,
                        val fieldType: Long,
                        val value: String)
