/*
 * Describes each app dialog as one enum constant that supplies its message, button labels, button
 * colors and cancel mode. Callers call show() or showDefault(). Most constants build the message
 * with buildMessage(), and three survey constants and the GPS rationale override show() to build
 * their own. Every path ends in createDialog(), which uses the constant's showing flag to allow
 * only one dialog per type at a time. It then builds and shows an AlertDialog, colors its buttons
 * and keeps it in dialog until the dismiss listener clears both. The companion can dismiss or
 * reset every type at once.
 */
package app.navigation.intents

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.navigation.intents.PhotoDialogType.ButtonStyle.BLUE
import app.navigation.intents.PhotoDialogType.ButtonStyle.DEFAULT
import app.navigation.intents.PhotoDialogType.ButtonStyle.RED
import app.navigation.intents.PhotoDialogType.DialogCancelMode.BACK_KEY
import app.navigation.intents.PhotoDialogType.DialogCancelMode.ONLY_BUTTONS
import app.common.HtmlUtils
import app.common.PermissionMessageBuilder
import com.dorvira.picnic.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each constant is a single shared instance, so its dialog and showing fields hold state for every
 * caller that shows that dialog type.
 */
enum class PhotoDialogType(
        private val cancelMode: DialogCancelMode
) {

    /**
     * Overrides show() to build its own message, so messageHeader and buildMessage() are not used
     * here.
     */
    RATIONAL_GPS_PERMISSION(BACK_KEY) {
        override val titleRes get() = R.string.permission_gps_rational
        override val negativeTextRes get() = R.string.cancel
        override val negativeStyle get() = DEFAULT
        override val positiveTextRes get() = R.string.permission_setting
        override val positiveStyle get() = DEFAULT

        override fun show(
                context: Context,
                onPositive: () -> Unit,
                onNegative: () -> Unit,
                messageHeader: List<CharSequence>
        ) {

            // The message is the app name and the need-permission text in brackets on the first
            // line, with the title below it, e.g. "[App Needs permission]\nGPS text".
            val message = String.format(
                    "[%s %s]\n%s",
                    context.getString(R.string.app_name),
                    context.getString(R.string.message_need_permission),
                    context.getString(titleRes))

            createDialog(
                    context = context,
                    message = message,
                    onPositive = { _, _ -> onPositive() },
                    onNegative = { _, _ -> onNegative() })
        }
    },
    /**
     * Overrides only buildMessage(), so the base show() passes the caller's messageHeader list in
     * here.
     */
    DENIAL_PERMISSION(BACK_KEY) {
        override val titleRes get() = R.string.permission_denial
        override val negativeTextRes get() = R.string.cancel
        override val negativeStyle get() = DEFAULT
        override val positiveTextRes get() = R.string.okay
        override val positiveStyle get() = DEFAULT

        override fun buildMessage(context: Context, headers: List<CharSequence>): CharSequence {
            // The headers are reduced to plain strings before the builder combines them, which
            // drops any styling they carried.
            val header = PermissionMessageBuilder.buildMessage(headers.map { it.toString() }).toString()
            val title = context.getString(titleRes)

            // The combined header is shown in bold, followed by a space and the title, parsed as
            // HTML.
            return HtmlUtils.parseHtml("<b>$header</b> $title")
        }
    },
    DENIAL_GPS_PERMISSION(BACK_KEY) {
        override val titleRes get() = R.string.permission_gps_denial
        override val negativeTextRes get() = R.string.cancel
        override val negativeStyle get() = DEFAULT
        override val positiveTextRes get() = R.string.okay
        override val positiveStyle get() = DEFAULT
    },
    DENIAL_LOCATION_SERVICE(ONLY_BUTTONS) {
        override val titleRes get() = R.string.location_service_denial
        override val negativeTextRes get() = R.string.cancel
        override val negativeStyle get() = DEFAULT
        override val positiveTextRes get() = R.string.okay
        override val positiveStyle get() = DEFAULT
    },
    /**
     * NO_TEXT makes createDialog() pass a null negative label, so this dialog offers only the
     * positive button.
     */
    ERROR_CAMERA(ONLY_BUTTONS) {
        override val titleRes get() = R.string.error_camera
        override val negativeTextRes get() = NO_TEXT
        override val negativeStyle get() = DEFAULT
        override val positiveTextRes get() = R.string.permission_setting
        override val positiveStyle get() = DEFAULT
    },
    /**
     * The cancel button is drawn blue and the delete button red through ButtonStyle.
     */
    DELETE_PHOTO(BACK_KEY) {
        override val titleRes get() = R.string.delete_picture_detail
        override val negativeTextRes get() = R.string.cancel
        override val negativeStyle get() = BLUE
        override val positiveTextRes get() = R.string.delete
        override val positiveStyle get() = RED
    },
    EXIT_EDIT_PHOTO(BACK_KEY) {
        override val titleRes get() = R.string.exit_edit_dialog_text
        override val negativeTextRes get() = R.string.cancel
        override val negativeStyle get() = DEFAULT
        override val positiveTextRes get() = R.string.leave
        override val positiveStyle get() = DEFAULT
    },
    SHARE_EDIT_PHOTO(BACK_KEY) {
        override val titleRes get() = R.string.logo_filter_dialog_title
        override val negativeTextRes get() = R.string.cancel
        override val negativeStyle get() = DEFAULT
        override val positiveTextRes get() = R.string.share
        override val positiveStyle get() = DEFAULT
    },
    VIRAL_REVIEW_PICNIC(BACK_KEY) {
        override val titleRes get() = R.string.rate_picnic_dialog
        override val negativeTextRes get() = R.string.no
        override val negativeStyle get() = DEFAULT
        override val positiveTextRes get() = R.string.yes
        override val positiveStyle get() = DEFAULT
    },
    /**
     * Overrides show() to put a bold survey heading above the paragraph, and ignores
     * messageHeader.
     */
    USER_SURVEY_01(ONLY_BUTTONS) {
        override val titleRes get() = R.string.user_survey_paragraph_01
        override val negativeTextRes get() = R.string.user_survey_negative_01
        override val negativeStyle get() = DEFAULT
        override val positiveTextRes get() = R.string.user_survey_positive_01
        override val positiveStyle get() = DEFAULT

        override fun show(
                context: Context,
                onPositive: () -> Unit,
                onNegative: () -> Unit,
                messageHeader: List<CharSequence>
        ) {
            val header = "<b>${context.getString(R.string.user_survey_title_01)}</b><br/>"
            val title = context.getString(titleRes)
            // HTML treats raw newlines as spaces, so each newline becomes <br/> to keep the
            // paragraph's line breaks after parsing.
            val message = title.replace("\n", "<br/>")

            createDialog(
                    context = context,
                    message = HtmlUtils.parseHtml(header + message),
                    onPositive = { _, _ -> onPositive() },
                    onNegative = { _, _ -> onNegative() })
        }
    },
    /**
     * Same layout as USER_SURVEY_01, using the second survey's strings.
     */
    USER_SURVEY_02(ONLY_BUTTONS) {
        override val titleRes get() = R.string.user_survey_paragraph_02
        override val negativeTextRes get() = R.string.user_survey_negative_02
        override val negativeStyle get() = DEFAULT
        override val positiveTextRes get() = R.string.user_survey_positive_02
        override val positiveStyle get() = DEFAULT

        override fun show(
                context: Context,
                onPositive: () -> Unit,
                onNegative: () -> Unit,
                messageHeader: List<CharSequence>
        ) {
            val header = "<b>${context.getString(R.string.user_survey_title_02)}</b><br/>"
            val title = context.getString(titleRes)
            val message = title.replace("\n", "<br/>")
            createDialog(
                    context = context,
                    message = HtmlUtils.parseHtml(header + message),
                    onPositive = { _, _ -> onPositive() },
                    onNegative = { _, _ -> onNegative() })
        }
    },
    /**
     * Same layout as USER_SURVEY_01, using the third survey's strings.
     */
    USER_SURVEY_03(ONLY_BUTTONS) {
        override val titleRes get() = R.string.user_survey_paragraph_03
        override val negativeTextRes get() = R.string.user_survey_negative_03
        override val negativeStyle get() = DEFAULT
        override val positiveTextRes get() = R.string.user_survey_positive_03
        override val positiveStyle get() = DEFAULT

        override fun show(
                context: Context,
                onPositive: () -> Unit,
                onNegative: () -> Unit,
                messageHeader: List<CharSequence>
        ) {
            val header = "<b>${context.getString(R.string.user_survey_title_03)}</b><br/>"
            val title = context.getString(titleRes)
            val message = title.replace("\n", "<br/>")
            createDialog(
                    context = context,
                    message = HtmlUtils.parseHtml(header + message),
                    onPositive = { _, _ -> onPositive() },
                    onNegative = { _, _ -> onNegative() })
        }
    },
    REWARD_REMOVE_WATERMARK(BACK_KEY) {
        override val titleRes get() = R.string.reward_remove_watermark
        override val negativeTextRes get() = R.string.cancel
        override val negativeStyle get() = DEFAULT
        override val positiveTextRes get() = R.string.reward_remove_watermark_watch_btn
        override val positiveStyle get() = DEFAULT
    };

    companion object {

        // Marks a dialog without this button
        private const val NO_TEXT = -1

        /**
         * Dismisses whichever types have a stored dialog; each dismiss listener then clears that
         * type's flag and reference.
         */
        fun dismissAll() = values().forEach { it.dismiss() }
        /**
         * Clears only the guard flags, so the next show of any type goes ahead; stored dialog
         * references are left untouched.
         */
        fun resetAll() = values().forEach { it.showing.set(false) }
    }

    protected abstract val titleRes: Int
    protected abstract val negativeTextRes: Int
    protected abstract val negativeStyle: ButtonStyle
    protected abstract val positiveTextRes: Int
    protected abstract val positiveStyle: ButtonStyle

    /**
     * Holds the dialog currently on screen for this type, assigned after show() and cleared by the
     * dismiss listener.
     */
    private var dialog: AlertDialog? = null
    /**
     * Set before the dialog is built and cleared only when it is dismissed, so it blocks repeat
     * shows for the whole visible lifetime.
     */
    private val showing = AtomicBoolean(false)

    /**
     * No-op callbacks used when a caller supplies none.
     */
    private val defaultPositive = {}
    private val defaultNegative = {}

    /**
     * Reads the stored dialog rather than showing, so it is false while createDialog() is still
     * building the dialog.
     */
    val isShowing: Boolean
        get() = dialog?.isShowing ?: false

    fun dismiss() = dialog?.dismiss()

    /**
     * The defaults come from this constant: the title as message, a null label for any NO_TEXT
     * button, and cancelable plus key listener from cancelMode.
     */
    protected fun createDialog(
            context: Context,
            message: CharSequence = context.getString(titleRes),
            positiveText: String? = if (positiveTextRes != NO_TEXT) context.getString(positiveTextRes) else null,
            negativeText: String? = if (negativeTextRes != NO_TEXT) context.getString(negativeTextRes) else null,
            onPositive: DialogInterface.OnClickListener? = null,
            onNegative: DialogInterface.OnClickListener? = null,
            cancelable: Boolean = cancelMode.isCancelable,
            keyListener: DialogInterface.OnKeyListener? = cancelMode.keyListener
    ) {

        // getAndSet returns the previous value, so a second call while this type is already up
        // returns at once and its callbacks never run, e.g. a double tap on delete opens one
        // dialog.
        if (showing.getAndSet(true)) {
            return
        }

        with(AlertDialog.Builder(context)) {
            // A button is added only when its label is non-null.
            positiveText?.let { setPositiveButton(positiveText, onPositive) }
            negativeText?.let { setNegativeButton(negativeText, onNegative) }
            setMessage(message)
            setCancelable(cancelable)
            setOnKeyListener(keyListener)
            // Cancelling, such as the back key in BACK_KEY mode, reports BUTTON_NEGATIVE to
            // onNegative, so going back acts like the negative button.
            setOnCancelListener { onNegative?.onClick(it, DialogInterface.BUTTON_NEGATIVE) }
            // Runs after every way of closing, whether button, cancel or dismiss(), so the type
            // can be shown again.
            setOnDismissListener {
                showing.set(false)
                dialog = null
            }

            // Button colors are set after show() because AlertDialog creates its buttons only once
            // shown.
            show().apply {
                getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        ContextCompat.getColor(context, positiveStyle.colorRes))
                getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        ContextCompat.getColor(context, negativeStyle.colorRes))

                // Stored last, which is why isShowing stays false until this point.
                dialog = this
            }
        }
    }

    /**
     * Default message is the title alone, and the headers are ignored.
     */
    protected open fun buildMessage(context: Context, headers: List<CharSequence>): CharSequence {
        return context.getString(titleRes)
    }

    /**
     * Wraps the plain callbacks as click listeners and sends the built message to createDialog().
     */
    open fun show(
            context: Context,
            onPositive: () -> Unit = defaultPositive,
            onNegative: () -> Unit = defaultNegative,
            messageHeader: List<CharSequence> = emptyList()
    ) = createDialog(
            context = context,
            message = buildMessage(context, messageHeader),
            onPositive = { _, _ -> onPositive() },
            onNegative = { _, _ -> onNegative() })

    /** show() with no message header, for a trailing positive action. */
    fun showDefault(
            context: Context,
            onNegative: () -> Unit = defaultNegative,
            onPositive: () -> Unit = defaultPositive
    ) = show(context, onPositive, onNegative)

    /**
     * Decides how a dialog may be closed apart from its buttons: FREE allows normal cancelling,
     * BACK_KEY allows only the back key through its listener, and ONLY_BUTTONS allows neither.
     */
    enum class DialogCancelMode {
        FREE {
            override val isCancelable get() = true
            override val keyListener get() = null
        },
        BACK_KEY {
            override val isCancelable get() = false
            // Each read creates a new listener. It cancels the dialog on back and returns true
            // only for that key, consuming it while other keys pass through.
            override val keyListener
                get() = DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel()
                    }
                    keyCode == KeyEvent.KEYCODE_BACK
                }
        },
        ONLY_BUTTONS {
            override val isCancelable get() = false
            override val keyListener get() = null
        };

        abstract val isCancelable: Boolean
        abstract val keyListener: DialogInterface.OnKeyListener?
    }

    /**
     * Each button style maps to the color resource applied to that button's text.
     */
    enum class ButtonStyle(
            @ColorRes val colorRes: Int
    ) {
        DEFAULT(R.color.black),
        RED(R.color.red),
        BLUE(R.color.blue)
    }
}
