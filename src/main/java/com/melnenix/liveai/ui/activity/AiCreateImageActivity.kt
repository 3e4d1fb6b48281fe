/*
 * Painting styles load from the dictionary when initData runs, StyleSelectAdapter holds the
 * selection and getStyle reads it back, and photoFile keeps the chosen picture between taps.
 * generate checks its input in order (a style, then the custom style's photo, then a description
 * or a photo) before it builds the dialog. finishWith is the single exit: with type "1" it sets a
 * result that the companion's callback turns into a ResultListener call, otherwise it starts
 * AiCreateActivity, and both paths finish this screen. The same intent keys carry sex, description
 * and style in and out, so these values round-trip.
 */
package com.melnenix.liveai.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import base.BaseDialog
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.common.activity.ImageSelectActivity
import com.melnenix.liveai.http.api.SystemDictApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.adapter.StyleSelectAdapter
import com.melnenix.liveai.ui.dialog.FullImageDialogNew
import com.zhike.naitangai.R
import image.ImageLoader
import java.io.File

/**
 * The first step of making a character: its sex, a description of its looks, a painting style and
 * an optional reference photo. Generating opens FullImageDialogNew (text-to-image, or
 * photo-to-image with the photo), which keeps its images as drafts; the picked image goes on to
 * AiCreateActivity, or back to it when it asked for a new image. The custom style takes the
 * reference photo itself as the image.
 */
class AiCreateImageActivity : AppActivity() {

    /**
     * The sex, description and style keys are read from the incoming intent and written again into
     * the result intent.
     */
    companion object {
        private const val INTENT_KEY_IN_TYPE = "type"
        private const val INTENT_KEY_SEX = "sex"
        private const val INTENT_KEY_IMAGE_DES = "imageDescription"
        private const val INTENT_KEY_PAINTING_STYLE = "paintingStyle"
        private const val INTENT_KEY_OUT_IMAGE_URL = "imageUrl"
        private const val INTENT_KEY_OUT_IMAGE_FILE = "imageFile"

        /** The dictionary group of the painting styles. */
        private const val DICT_PAINTING_STYLE = "绘画风格"
        /**
         * Used as both the name and the value of the placeholder style that getStyles puts first,
         * with id "-1".
         */
        private const val CUSTOM_STYLE = "自定义"
        /**
         * Enforced by truncation in the description's text watcher.
         */
        private const val MAX_LENGTH_DESCRIPTION = 500

        /** Starts a new character: the picked image opens AiCreateActivity. */
        fun start(context: Context) {
            val intent = Intent(context, AiCreateImageActivity::class.java)
            // A context that is not an activity has no task of its own, so Android needs the
            // new-task flag to start an activity from it.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Type "1" asks for a new image of the character being filled in: the choice comes back
         * through listener instead of opening AiCreateActivity.
         */
        fun start(activity: BaseActivity, type: String?, sex: String?, imageDescription: String?, paintingStyle: String?, listener: ResultListener?) {
            val intent = Intent(activity, AiCreateImageActivity::class.java)
                .putExtra(INTENT_KEY_IN_TYPE, type)
                .putExtra(INTENT_KEY_SEX, sex)
                .putExtra(INTENT_KEY_IMAGE_DES, imageDescription)
                .putExtra(INTENT_KEY_PAINTING_STYLE, paintingStyle)
            activity.startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    // A cancelled or empty result is dropped, and the listener is never called.
                    if (resultCode != RESULT_OK || data == null) return
                    // The file travels as a path string and is turned back into a File here; a
                    // null path gives a null file.
                    listener?.onResult(
                        data.getStringExtra(INTENT_KEY_OUT_IMAGE_URL),
                        data.getStringExtra(INTENT_KEY_OUT_IMAGE_FILE)?.let { File(it) },
                        data.getStringExtra(INTENT_KEY_SEX),
                        data.getStringExtra(INTENT_KEY_IMAGE_DES),
                        data.getStringExtra(INTENT_KEY_PAINTING_STYLE)
                    )
                }
            })
        }
    }

    /**
     * Each view is looked up on first use and is null if the layout lacks that id, so every use
     * goes through a safe call.
     */
    private val rgSex: RadioGroup? by lazy { findViewById(R.id.rgSex) }
    private val edtImageDescription: EditText? by lazy { findViewById(R.id.edtImageDescription) }
    private val tvImageDescriptionNum: TextView? by lazy { findViewById(R.id.tvImageDescriptionNum) }
    private val rvStyleList: RecyclerView? by lazy { findViewById(R.id.rvStyleList) }
    private val ivImageAdd: ImageView? by lazy { findViewById(R.id.ivImageAdd) }
    private val ivBtnImageDel: ImageView? by lazy { findViewById(R.id.ivBtnImageDel) }

    private var adapterStyle: StyleSelectAdapter? = null
    /** The reference photo, or the image itself with the custom style. */
    private var photoFile: File? = null

    override fun getLayoutId() = R.layout.ai_create_image_activity

    override fun isStatusBarDarkFont() = false

    @SuppressLint("SetTextI18n")
    override fun initView() {
        setOnClickListener(R.id.ivBtnBack, R.id.flImageAdd, R.id.ivBtnImageDel, R.id.llBtnGenerate)
        adapterStyle = StyleSelectAdapter(this)
        // Nothing is selected until getStyles loads the list and selects an item.
        adapterStyle?.resetSelection()
        // Nested scrolling is off, so the list scrolls with its parent instead of on its own.
        rvStyleList?.isNestedScrollingEnabled = false
        rvStyleList?.adapter = adapterStyle

        tvImageDescriptionNum?.text = "0/$MAX_LENGTH_DESCRIPTION"
        edtImageDescription?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                s ?: return
                // Text longer than 500 is cut back; setText runs this watcher again with a legal
                // length, and that second pass updates the counter. For example, 520 pasted
                // characters become 500, and the counter reads 500/500.
                if (s.length > MAX_LENGTH_DESCRIPTION) {
                    edtImageDescription?.setText(s.subSequence(0, MAX_LENGTH_DESCRIPTION))
                    // setText would otherwise leave the cursor at the start, so it is moved to the
                    // end.
                    edtImageDescription?.setSelection(MAX_LENGTH_DESCRIPTION)
                    return
                }
                tvImageDescriptionNum?.text = "${s.length}/$MAX_LENGTH_DESCRIPTION"
            }
        })
    }

    override fun initData() {
        // An absent or unknown sex falls back to the man button; the strings match those getSex
        // returns.
        rgSex?.check(when (getString(INTENT_KEY_SEX)) {
            "女" -> R.id.rbSexWoman
            "其他" -> R.id.rbSexOther
            else -> R.id.rbSexMan
        })
        // Setting the text fires the watcher, so the counter shows the prefilled length.
        edtImageDescription?.setText(getString(INTENT_KEY_IMAGE_DES))
        getStyles()
    }

    /** The custom style first, then the dictionary's; the given style, else the first one, is selected. */
    private fun getStyles() {
        EasyHttp.post(this)
            .api(SystemDictApi().apply { parentCodes = DICT_PAINTING_STYLE })
            .request(object : HttpCallbackProxy<HttpData<SystemDictApi.Beans>>(this) {
                override fun onHttpStart(api: IRequestApi) {}

                override fun onHttpSuccess(result: HttpData<SystemDictApi.Beans>) {
                    // The custom entry always sits at index 0, ahead of the dictionary's styles.
                    val styles = mutableListOf(SystemDictApi.Data("-1", CUSTOM_STYLE, CUSTOM_STYLE))
                    // Only the group named after the painting-style code is used; if data is null,
                    // the list holds just the custom entry.
                    result.data?.filter { it.name == DICT_PAINTING_STYLE }?.forEach { styles.addAll(it.items) }
                    adapterStyle?.setData(styles)
                    val style = getString(INTENT_KEY_PAINTING_STYLE)
                    val index = styles.indexOfFirst { it.value == style }
                    // With no match, index 1 selects the first dictionary style. Three dictionary
                    // styles give size 4 and selection 1, while a list holding only the custom
                    // entry gives minOf(1, 0) = 0.
                    adapterStyle?.selectItems(if (index >= 0) index else minOf(1, styles.size - 1))
                }
            })
    }

    /**
     * Maps the checked button back to the strings initData reads, so the sex round-trips
     * unchanged; with no button checked, the result is man.
     */
    private fun getSex(): String = when (rgSex?.checkedRadioButtonId) {
        R.id.rbSexWoman -> "女"
        R.id.rbSexOther -> "其他"
        else -> "男"
    }

    /**
     * Null when nothing is selected or the selected item is not a Data.
     */
    private fun getStyle(): SystemDictApi.Data? =
        adapterStyle?.selectedItems?.values?.firstOrNull() as? SystemDictApi.Data

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivBtnBack -> finish()
            R.id.flImageAdd -> ImageSelectActivity.start(this, 1, object : ImageSelectActivity.ImageSelectListener {
                override fun onSelected(data: List<String>) {
                    // Only the first returned path is used.
                    setPhoto(File(data[0]))
                }
            }, "在“创建智能体-参考图片”处，需获取读取相册权限，仅用于选择图片，不涉隐私泄露。")
            R.id.ivBtnImageDel -> setPhoto(null)
            R.id.llBtnGenerate -> generate()
        }
    }

    private fun setPhoto(file: File?) {
        photoFile = file
        // Both the preview and its delete button hide when the photo is cleared, and the delete
        // button mirrors the preview's visibility.
        ivImageAdd?.visibility = if (file == null) View.GONE else View.VISIBLE
        ivBtnImageDel?.visibility = ivImageAdd?.visibility ?: View.GONE
        if (file != null) ImageLoader.load(this, ivImageAdd, file)
    }

    /**
     * Each tap asks for one more image: the dialog starts a request itself when it has no draft
     * images, and is asked for one more when it has.
     */
    private fun generate() {
        val style = getStyle()
        if (style == null) {
            toast("请选择绘画风格")
            return
        }
        val description = edtImageDescription?.text?.toString()?.trim().orEmpty()
        // The custom style skips generation: the uploaded photo itself becomes the image, and no
        // description is needed.
        if (style.id == "-1") {
            val file = photoFile
            if (file == null) toast("自定义风格请先上传图片") else finishWith(null, file)
            return
        }
        // For the other styles, a description or a photo alone is enough to continue.
        if (description.isEmpty() && photoFile == null) {
            toast("请输入形象描述")
            return
        }
        val builder = FullImageDialogNew.Builder(this)
            .setPrompt(description)
            .setSex(getSex())
            .setPaintingStyle(style.value)
            .setImageFile(photoFile)
            .setListener(object : FullImageDialogNew.Listener {
                // An empty or null pick is ignored, so the screen stays open.
                override fun onConfirm(dialog: BaseDialog?, text: String?) {
                    if (!text.isNullOrEmpty()) finishWith(text, null)
                }
            })
        // The drafts are checked before show, so the decision uses only the drafts saved before
        // this tap.
        val hasDrafts = !SaveDataHelper.getDraftCreateAiImages().isNullOrEmpty()
        builder.show()
        if (hasDrafts) builder.startAutoRequest()
    }

    /** Either the generated image's URL or the user's own file. */
    private fun finishWith(imageUrl: String?, imageFile: File?) {
        // The description and style are read again from the screen at exit and are not taken from
        // what was passed to the dialog.
        val description = edtImageDescription?.text?.toString()?.trim()
        val style = getStyle()?.value
        // Type "1" hands the values back through setResult for the caller's ResultListener; any
        // other type, including none, opens AiCreateActivity.
        if (getString(INTENT_KEY_IN_TYPE) == "1") {
            // Only the file's path goes into the intent; start() rebuilds the File from it.
            setResult(RESULT_OK, Intent()
                .putExtra(INTENT_KEY_OUT_IMAGE_URL, imageUrl)
                .putExtra(INTENT_KEY_OUT_IMAGE_FILE, imageFile?.path)
                .putExtra(INTENT_KEY_SEX, getSex())
                .putExtra(INTENT_KEY_IMAGE_DES, description)
                .putExtra(INTENT_KEY_PAINTING_STYLE, style))
        } else {
            AiCreateActivity.startWithImage(this, imageUrl, imageFile, getSex(), description, style)
        }
        // Both branches finish, so this screen never stays under AiCreateActivity or under the
        // caller.
        finish()
    }

    /**
     * Exactly one of imageUrl and imageFile is non-null: finishWith is called either with the
     * dialog's non-empty text or with the custom-style photo.
     */
    interface ResultListener {
        fun onResult(imageUrl: String?, imageFile: File?, sex: String?, imageDescription: String?, paintingStyle: String?)
    }
}
