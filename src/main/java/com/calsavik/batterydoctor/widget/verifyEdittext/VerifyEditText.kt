/*
 * Four numeric EditTexts, one character each, share one scheme. After each change the watcher
 * moves focus to the next box when a digit was entered, then calls the listener with content
 * whenever all four boxes are filled. A key listener on each box turns delete in an empty box into
 * clearing and focusing the previous box.
 */
package com.calsavik.batterydoctor.widget.verifyEdittext

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

/**
 * The SMS code input: one box a digit. Focus moves on as a digit is typed and back on delete; the
 * listener hears when every box is filled.
 */
class VerifyEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface inputCompleteListener {
        fun inputComplete(verifyEditText: VerifyEditText, data: String)
    }

    /**
     * Four boxes; content counts as complete only when its length equals this count.
     */
    private val edits = List(4) { EditText(context) }
    private var listener: inputCompleteListener? = null

    /** The digits typed so far. */
    val content: String
        get() = edits.joinToString("") { it.text.toString() }

    init {
        orientation = HORIZONTAL
        edits.forEachIndexed { i, edit ->
            edit.id = View.generateViewId()
            edit.gravity = Gravity.CENTER
            edit.inputType = InputType.TYPE_CLASS_NUMBER
            // One character per box, so the length of content equals the number of filled boxes.
            edit.filters = arrayOf(InputFilter.LengthFilter(1))
            edit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    if (s.isNotEmpty() && i < edits.size - 1) edits[i + 1].requestFocus()
                    // Checked on every change, so editing a box while all four are filled reports
                    // the code again.
                    if (content.length == edits.size) listener?.inputComplete(this@VerifyEditText, content)
                }
            })
            // Acts only on key down in an empty box after the first. Returning true consumes the
            // delete, so the box itself gets no further handling.
            edit.setOnKeyListener { _, keyCode, event ->
                val back = keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN && edit.text.isEmpty() && i > 0
                if (back) {
                    edits[i - 1].setText("")
                    edits[i - 1].requestFocus()
                }
                back
            }
            addView(edit, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun setInputCompleteListener(listener: inputCompleteListener) {
        this.listener = listener
    }

    /** The first box. */
    fun getOneEdit(): EditText = edits[0]
}
