/*
 * Holds one mutable string, which starts out empty.
 */
package com.app.modelintegral.state

class ValueHolder {
     var value : String = ""
}
