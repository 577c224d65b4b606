/*
 * Parser outcome: Success carries a Favicon, while Fail carries an error code; success means the
 * code equals RESULT_OK.
 */
package com.cyvatro.android.misc.favicons

internal sealed class ParserResult(val code: Int) {

  class Success(val favicon: Favicon) : ParserResult(FaviconParser.RESULT_OK)

  class Fail(code: Int) : ParserResult(code)

  val success: Boolean
    get() = code == FaviconParser.RESULT_OK
}
