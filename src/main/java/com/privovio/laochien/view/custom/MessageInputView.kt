/*
 * A message input bar that inflates its own layout and applies optional XML attributes to its
 * background and edit text. It enables the send button only while the text is non-empty. Styling
 * happens once, at construction. The text watch is subscribed when the view attaches and cleared
 * when it detaches, so the button follows the text only while the view is attached.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.privovio.laochien.R
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import unnamed.observing

class MessageInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * The block copies the current flag onto the send button's enabled state, and the starting
     * value of false matches an empty field.
     */
    private var sendingButtonEnabled: Boolean by observing(false) {
        findViewById<ImageButton>(R.id.send_message_button).isEnabled = sendingButtonEnabled
    }

    private val disposable = CompositeDisposable()

    init {
        LayoutInflater.from(context).inflate(R.layout.message_input_view, this, true)

        if (attrs != null) {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.MessageInputView, 0, 0)

            // bar 背景色
            val barBackgroundRes = attributes.getResourceId(R.styleable.MessageInputView_bar_background, -1)
            // -1 is the fallback passed to getResourceId, so it means the attribute was not set
            // and the layout's own background stays.
            if (barBackgroundRes != -1) {
                setBackgroundResource(barBackgroundRes)
            }

            // input View Hint
            findViewById<EditText>(R.id.input_edit_text).hint = attributes.getString(
                R.styleable.MessageInputView_input_hint
            ) ?: findViewById<EditText>(R.id.input_edit_text).hint

            // input View inputType
            findViewById<EditText>(R.id.input_edit_text).inputType = attributes.getInt(
                R.styleable.MessageInputView_android_inputType, findViewById<EditText>(R.id.input_edit_text).inputType
            )

            // input text color
            val color = attributes.getInt(
                R.styleable.MessageInputView_android_textColor, findViewById<EditText>(R.id.input_edit_text).currentTextColor
            )
            // The current color is passed as the default, so a missing attribute yields an equal
            // value and setTextColor is skipped.
            if (color != findViewById<EditText>(R.id.input_edit_text).currentTextColor) {
                findViewById<EditText>(R.id.input_edit_text).setTextColor(color)
            }

            // input hint text color
            val colorHint = attributes.getResourceId(
                R.styleable.MessageInputView_android_textColorHint, findViewById<EditText>(R.id.input_edit_text).currentHintTextColor
            )
            // Without the attribute, the default (the current hint color) comes back and the
            // update is skipped. With it, the value is a color resource id, which ContextCompat
            // resolves to an actual color.
            if (colorHint != findViewById<EditText>(R.id.input_edit_text).currentHintTextColor) {
                findViewById<EditText>(R.id.input_edit_text).setHintTextColor(
                    ContextCompat.getColor(
                        context, colorHint
                    )
                )
            }

            // input background
            val inputBackgroundRes = attributes.getResourceId(R.styleable.MessageInputView_input_background, -1)
            if (inputBackgroundRes != -1) {
                findViewById<EditText>(R.id.input_edit_text).background = ContextCompat.getDrawable(
                    context, inputBackgroundRes
                )
            }

            // A TypedArray must be recycled once it has been read, and nothing reads the
            // attributes after this point.
            attributes.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // textChanges emits the current text as soon as it is subscribed, so the button state is
        // set right on attach rather than only after the first edit. Text made only of whitespace
        // counts as non-empty and enables the button.
        RxTextView.textChanges(findViewById<EditText>(R.id.input_edit_text))
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.toString() }
            .subscribe { text -> sendingButtonEnabled = text.isNotEmpty() }
            .addTo(disposable)
    }

    override fun onDetachedFromWindow() {
        // clear, unlike dispose, leaves the container usable, so a later attach can add a fresh
        // subscription.
        disposable.clear()
        super.onDetachedFromWindow()
    }
}
