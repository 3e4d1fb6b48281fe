/*
 * Runs the screen that creates a new AI character or edits an existing one, chosen by whether a
 * non-empty id extra is present. In create mode the form is filled from a locally saved draft and
 * possibly from image extras, and leaving the screen offers to save a new draft. In edit mode the
 * record is fetched from the server and fills the same form. Text watchers, the category and tag
 * adapters and the voice picker all call setTvBtnConfirmEnabled to refresh a "count/8" label.
 * Confirming checks the required fields, asks for confirmation, uploads the background and avatar
 * on an IO coroutine, then posts a create or update request.
 */
package com.melnenix.liveai.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.media.ImageFileHelper
import decoration.SpaceItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.http.model.CacheMode
import com.hjq.http.model.ResponseClass
import com.tencent.bugly.crashreport.CrashReport
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.AiCreateApi
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.api.AiMyList
import com.melnenix.liveai.http.api.AiUpdateApi
import com.melnenix.liveai.http.api.SystemDictApi
import com.melnenix.liveai.http.api.TimbresApi
import com.melnenix.liveai.http.api.UpdateImageApi
import com.melnenix.liveai.http.api.UrlUploadApi
import com.melnenix.liveai.http.api.UserGetRoleTagsApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.adapter.RoleCategorySelectAdapter
import com.melnenix.liveai.ui.adapter.RoleTagAdapter
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.ui.dialog.SettingAuthStatusDialog
import statusbar.StatusBarHelper
import extensions.StringUtils
import java.io.File
import image.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import base.BaseDialog as DialogView

class AiCreateActivity : AppActivity() {
    companion object {
        private const val INTENT_KEY_IN_ID: String = "id"
        private const val INTENT_KEY_IN_IMAGE_URL: String = "imageUrl"
        private const val INTENT_KEY_IN_IMAGE_FILE: String = "imageFile"
        private const val INTENT_KEY_IN_SEX: String = "sex"
        private const val INTENT_KEY_IN_IMAGE_DES: String = "imageDescription"
        private const val INTENT_KEY_IN_PAINTING_STYLE: String = "paintingStyle"
        private const val INTENT_KEY_IN_TYPE: String = "type"

        /**
         * Opens the screen in edit mode when id is non-empty, otherwise in create mode.
         */
        fun start(context: Context, id: String? = null) {
            val intent = Intent(context, AiCreateActivity::class.java)
                .apply {
                    putExtra(INTENT_KEY_IN_ID, id)
                }
            // Starting an activity from a non-Activity context, such as an application context,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
        /**
         * Opens the screen in create mode with an image chosen on an earlier screen. The File is
         * passed as its path string. The imageUrl key is written even when its value is null, and
         * that key is what setImageData checks.
         */
        fun startWithImage(context: Context, imageUrl: String? = null, imageFile: File? = null, sex: String? = null, imageDescription: String? = null, paintingStyle: String? = null) {
            val intent = Intent(context, AiCreateActivity::class.java)
                .apply {
                    putExtra(INTENT_KEY_IN_IMAGE_URL, imageUrl)
                    putExtra(INTENT_KEY_IN_IMAGE_FILE, imageFile?.path)
                    putExtra(INTENT_KEY_IN_SEX, sex)
                    putExtra(INTENT_KEY_IN_IMAGE_DES, imageDescription)
                    putExtra(INTENT_KEY_IN_PAINTING_STYLE, paintingStyle)
                }
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val tbTitle: Toolbar? by lazy { findViewById(R.id.tbTitle) }
    private val svTitleBg: View? by lazy { findViewById(R.id.svTitleBg) }
    private val tvTitle: TextView? by lazy { findViewById(R.id.tvTitle) }
    private val ivImageBg: ImageView? by lazy { findViewById(R.id.ivImageBg) }
    private val ivAvatar: ImageView? by lazy { findViewById(R.id.ivAvatar) }
    private val rvCategoryList: RecyclerView? by lazy { findViewById(R.id.rvCategoryList) }
    private val rvTagList: RecyclerView? by lazy { findViewById(R.id.rvTagList) }
    private val flBtnSettingAuthStatus: FrameLayout? by lazy { findViewById(R.id.flBtnSettingAuthStatus) }
    private val tvSettingAuthStatus: TextView? by lazy { findViewById(R.id.tvSettingAuthStatus) }
    private val flBtnAddSound: FrameLayout? by lazy { findViewById(R.id.flBtnAddSound) }
    private val tvAddSound: TextView? by lazy { findViewById(R.id.tvAddSound) }
    private val edtName: EditText? by lazy { findViewById(R.id.edtName) }
    private val tvNameNum: TextView? by lazy { findViewById(R.id.tvNameNum) }
    private val edtIntroduction: EditText? by lazy { findViewById(R.id.edtIntroduction) }
    private val tvIntroductionNum: TextView? by lazy { findViewById(R.id.tvIntroductionNum) }
    private val tvCategoryNum: TextView? by lazy { findViewById(R.id.tvCategoryNum) }
    private val tvTagNum: TextView? by lazy{ findViewById(R.id.tvTagNum) }
    private val edtSettings: EditText? by lazy { findViewById(R.id.edtSettings) }
    private val tvSettingsNum: TextView? by lazy { findViewById(R.id.tvSettingsNum) }
    private val edtOpenRemark: EditText? by lazy { findViewById(R.id.edtOpenRemark) }
    private val tvOpenRemarkNum: TextView? by lazy { findViewById(R.id.tvOpenRemarkNum) }
    private val tvBtnConfirm: TextView? by lazy { findViewById(R.id.tvBtnConfirm) }

    private val llFailReason: LinearLayout? by lazy { findViewById(R.id.llFailReason) }
    private val tvFailTitle: TextView? by lazy { findViewById(R.id.tvFailTitle) }
    private val tvFailReason: TextView? by lazy { findViewById(R.id.tvFailReason) }

    /**
     * A null or empty id means create mode (see isEdit). A non-empty id means the server record
     * with that id is being edited.
     */
    private var id: String? = null
    /**
     * A non-empty imageUrl means the image is a remote URL that the server copies through
     * UrlUploadApi. An empty one makes isCustomStyle true, so imageFile is uploaded instead.
     */
    private var imageUrl: String? = null //前页传入头像
    private var imageFile: File? = null  //前页传入头像（保存草稿用）
    private var sex: String? = null
    private var imageDescription: String? = null
    private var paintingStyle: String? = null

    /**
     * Display URLs that are filled only after an upload, or reused from the record. Setting them
     * back to null makes updateImage upload again on the next submit.
     */
    internal var bgImage: String? = null
    /**
     * The *Base and *Id values come from upload responses or from the record, and they are what
     * postSubmit sends to the server.
     */
    private var bgImageBase: String? = null
    private var bgImageId: String? = null
    internal var headImage: String? = null
    private var headImageBase: String? = null
    private var headImageId: String? = null

    /**
     * Comma-joined names and ids of the selected categories, rebuilt by getRoleCategoryTags.
     */
    private var tags: String = ""
    private var tagIds: String = ""
    /**
     * Comma-joined names and ids of the chosen role tags, with id "-1" entries left out. They are
     * rebuilt in the tag adapter callback.
     */
    private var roleTags: String = ""
    private var roleTagIds: String = ""
    /**
     * Starts as an empty string, so a new character counts the voice as missing until one is
     * picked.
     */
    private var timbreId: String? = ""  //角色音色id
    /**
     * Holds the draft in create mode or the server record in edit mode. updateImage compares its
     * bgImage with imageUrl to see whether the background changed.
     */
    private var mBean: AiMyList.Data? = null

    private var adapterSelRoleCategory: RoleCategorySelectAdapter? = null
    private var adapterRoleTag: RoleTagAdapter? = null

    override fun getLayoutId() = R.layout.ai_create_activity
    /**
     * Inverts whatever the base class returns by default.
     */
    override fun isDispatchTouchEventEnabled() = !super.isDispatchTouchEventEnabled()
    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    // 文本字数上限
    private var maxLengthIntroduction = 5000
    private var maxLengthOpenRemark = 500
    private var maxLengthSettings = 2000

    /**
     * The draft or the server record is applied first. In create mode, when started with image
     * extras, setImageData then replaces imageUrl, sex, imageDescription and paintingStyle with
     * the intent extras. In edit mode
     * getAiInfo answers later, so its setInfoView overrides them.
     */
    override fun initData() {
        id = getString(INTENT_KEY_IN_ID)
        if (id.isNullOrEmpty()) {
            mBean = SaveDataHelper.getDraftCreateAiInfo()
            setInfoView(mBean)
        } else {
            tvTitle?.text = "编辑智能体"
            getAiInfo(id)
        }
        setImageData()
        // Draws whichever image is held at this point, from the draft or the intent. In edit mode
        // setInfoView loads the images later, once getAiInfo answers.
        setImageLoad()
        // Both this response and the draft or record feed combineDataRoleCategory. Whichever of
        // the two arrives last applies the saved category selection.
        getRoleCategory()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // All six ids are routed to onClick.
        setOnClickListener(R.id.ivBtnBack, R.id.tvBtnChangeImage, R.id.flBtnCrop, R.id.flBtnSettingAuthStatus, R.id.flBtnAddSound, R.id.tvBtnConfirm)

        StatusBarHelper.applyPadding(this, tbTitle)
        StatusBarHelper.applyPadding(this, svTitleBg)

        // Sets the initial label before any input arrives, for example "创建（1/8）" for an empty
        // create form.
        setTvBtnConfirmEnabled()

        // Each change to the category selection refreshes the "n/3" counter, rebuilds tags and
        // tagIds, and refreshes the confirm label.
        adapterSelRoleCategory = RoleCategorySelectAdapter(this, object : RoleCategorySelectAdapter.OnItemSelectListener {
            override fun onItemSelected(position: Int) {
                tvCategoryNum?.text = "${adapterSelRoleCategory?.selectedItems?.size}/3"
                getRoleCategoryTags()
                setTvBtnConfirmEnabled()
            }
        })
        rvCategoryList?.isNestedScrollingEnabled = false
        rvCategoryList?.adapter = adapterSelRoleCategory
        rvCategoryList?.itemAnimator = null
        rvCategoryList?.addItemDecoration(SpaceItemDecoration(resources.getDimensionPixelSize(R.dimen.dp_8)))
        // The cap of 3 matches the "/3" shown in the category counter.
        if (adapterSelRoleCategory != null){
            adapterSelRoleCategory!!.maxCount = 3
        }

        // The tag adapter reports changes through this callback. Items whose id is "-1" are left
        // out of the count and of both strings. For example, tags A (id 4) and B (id 7) give
        // "2/5", roleTags "A,B" and roleTagIds "4,7".
        adapterRoleTag = RoleTagAdapter(this@AiCreateActivity, "1") { position ->
            val dataList = adapterRoleTag?.items?.filter { data -> (data as UserGetRoleTagsApi.Data?)?.id != "-1" }
            tvTagNum?.text = "${dataList?.size}/5"
            roleTags = ""
            roleTagIds = ""
            dataList?.let {
                list -> for (data in list) {
                    data as UserGetRoleTagsApi.Data?
                    if (roleTags.isEmpty()) {
                        roleTags = "${data?.name}"
                        roleTagIds = "${data?.id}"
                    } else {
                        roleTags = "$roleTags,${data?.name}"
                        roleTagIds = "$roleTagIds,${data?.id}"
                    }
                }
            }
            setTvBtnConfirmEnabled() }
        rvTagList?.let{
            // Tags are laid out by a FlexboxLayoutManager. As with the category list, nested
            // scrolling is turned off.
            val flexboxLayoutManager = FlexboxLayoutManager(this@AiCreateActivity)
            flexboxLayoutManager.setFlexWrap(1)
            flexboxLayoutManager.setFlexDirection(0)
            flexboxLayoutManager.setJustifyContent(0)
            it.layoutManager = flexboxLayoutManager
            it.isNestedScrollingEnabled = false
            it.adapter = adapterRoleTag
        }

        initEdit()
    }

    @SuppressLint("SetTextI18n")
    private fun initEdit() {
        // Each watcher updates its counter, trims text that is over the limit, and then refreshes
        // the confirm label.
        edtName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    tvNameNum?.text = "${it.length}/7"
                    val newText = it.toString()
                    val maxLength = 7
                    // Calling setText inside afterTextChanged fires this watcher again. On that
                    // second pass the length equals the limit, so the recursion stops. Pasting 10
                    // characters briefly shows "10/7", then settles on "7/7" with the cursor at
                    // the end.
                    if (newText.length > maxLength){
                        edtName?.setText(it.subSequence(0,maxLength))
                        edtName?.setSelection(maxLength)  //光标位置设置到末尾
                    }
                }
                setTvBtnConfirmEnabled()
            }
        })

        tvIntroductionNum?.text = "0/$maxLengthIntroduction" //页面加载时，输入框内容为空
        edtIntroduction?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    tvIntroductionNum?.text = "${it.length}/$maxLengthIntroduction"
                    val newText = it.toString()
                    // The limit is read on every change, so a value that getRoleCategory loads
                    // later applies to all edits after it arrives.
                    if (newText.length > maxLengthIntroduction){
                        edtIntroduction?.setText(it.subSequence(0,maxLengthIntroduction))
                        edtIntroduction?.setSelection(maxLengthIntroduction)
                    }
                }
                setTvBtnConfirmEnabled()
            }
        })

        tvSettingsNum?.text = "0/$maxLengthSettings" //页面加载时，输入框内容为空
        edtSettings?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    tvSettingsNum?.text = "${it.length}/$maxLengthSettings"
                    val newText = it.toString()
                    if (newText.length > maxLengthSettings){
                        edtSettings?.setText(it.subSequence(0,maxLengthSettings))
                        edtSettings?.setSelection(maxLengthSettings)
                    }
                }
                setTvBtnConfirmEnabled()
            }
        })

        tvOpenRemarkNum?.text = "0/$maxLengthOpenRemark" //页面加载时，输入框内容为空
        edtOpenRemark?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    tvOpenRemarkNum?.text = "${it.length}/$maxLengthOpenRemark"
                    val newText = it.toString()
                    if (newText.length > maxLengthOpenRemark){
                        edtOpenRemark?.setText(it.subSequence(0,maxLengthOpenRemark))
                        edtOpenRemark?.setSelection(maxLengthOpenRemark)
                    }
                }
                setTvBtnConfirmEnabled()
            }
        })

    }

    /**
     * Only clicks on the ids registered in initView reach this method.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivBtnBack -> {
                onBack()
            }
            R.id.tvBtnChangeImage -> {
                // The image screen gets the current sex, description and style. Its result
                // replaces every piece of image state.
                AiCreateImageActivity.start(this, "1",sex, imageDescription, paintingStyle, object : AiCreateImageActivity.ResultListener {
                    override fun onResult(
                        imageUrl: String?,
                        imageFile: File?,
                        sex: String?,
                        imageDescription: String?,
                        paintingStyle: String?
                    ) {
                        this@AiCreateActivity.sex = sex
                        this@AiCreateActivity.imageDescription = imageDescription
                        this@AiCreateActivity.paintingStyle = paintingStyle
                        this@AiCreateActivity.imageUrl = imageUrl
                        this@AiCreateActivity.imageFile = imageFile
                        // Clearing the crop output, the crop flag, bgImage and headImage makes
                        // updateImage upload the new background. Because headImage is empty, the
                        // background is then reused as the avatar unless the user crops again.
                        avatarOutputFile = null
                        isToCropImageSuccess = false
                        bgImage = null
                        headImage = null
                        setImageLoad()
                    }
                })
            }
            R.id.tvBtnConfirm -> {

                //校验必填
                if (showTipsToast()) return

                toConfirm()
            }
            R.id.flBtnCrop -> {
                toCropImage()
            }
            R.id.flBtnAddSound -> {
                AddSoundActivity.start(this, timbreId, object : AddSoundActivity.SelectListener {
                    override fun onSelected(timbre: TimbresApi.SystemTimbre?) {
                        // A null selection gives a null id, which both the label count and
                        // showTipsToast treat as missing.
                        timbreId = timbre?.id?.toString()
                        tvAddSound?.text = timbre?.name
                        setTvBtnConfirmEnabled()
                    }
                })
            }
            R.id.flBtnSettingAuthStatus -> {
                showSettingAuthStatusDialog()
            }


        }
    }

    @SuppressLint("SetTextI18n")
    private fun setTvBtnConfirmEnabled(){
        // Starts at 8, and each of the seven failing checks below subtracts one. A complete form
        // shows 8/8, and one with only the name filled shows 2/8.
        var count = 8  //必填
        val name = edtName?.text?.trim()?.toString()
        if (name.isNullOrEmpty()){
            count--
        }
        val introduction = edtIntroduction?.text?.trim()?.toString()
        if (introduction.isNullOrEmpty()){
            count--
        }
        // The selection size is turned into a string and parsed back. A null adapter or null
        // selection parses to a value that is not positive, so it counts as missing.
        val classify = adapterSelRoleCategory?.selectedItems?.size?.toString()
        if (StringUtils.parseIntOrDefault(classify) <= 0){
            count--
        }
        if (roleTags.isEmpty()) {
            count--
        }
        val settings = edtSettings?.text?.trim()?.toString()
        if (settings.isNullOrEmpty()){
            count--
        }
        val openRemark = edtOpenRemark?.text?.trim()?.toString()
        if (openRemark.isNullOrEmpty()){
            count--
        }
        if (timbreId.isNullOrEmpty()){
            count--
        }

        if (isEdit()) {
            tvBtnConfirm?.text = "确定（$count/8）"
        }else {
            tvBtnConfirm?.text = "创建（$count/8）"
        }
        // The selected state is true while any field is missing. It only affects how the view
        // looks: a click is still checked by showTipsToast.
        tvBtnConfirm?.isSelected = count != 8
    }

    private fun toCropImage() {
        // Crop is only possible when there is a URL or an existing local file to crop.
        if (imageUrl.isNullOrEmpty() && !ImageFileHelper.isExistingFile(imageFile)) return
        ImageCropActivity.start(this, imageUrl, imageFile, "1", object : ImageCropActivity.CropListener{
            // Stores the cropped file, previews it as the avatar, and sets the flag so that
            // updateImage uploads it as the avatar.
            override fun onCropSuccess(imageUri: Uri, imagePath: String, imageFile: File?) {
                avatarOutputFile = imageFile
                ImageLoader.loadAvatar(this@AiCreateActivity, ivAvatar, imageFile)
                isToCropImageSuccess = true
            }
            override fun onCropDetails(desc: String) {
            }
        })
    }

    /**
     * Shared by the crop callback, the image-change reset in onClick, and updateImage. updateImage
     * clears the flag after a successful avatar upload.
     */
    private var isToCropImageSuccess = false
    private var avatarOutputFile: File? = null
    private fun updateImage() {
        // An edit with no new crop and an unchanged background sends the record's existing image
        // ids without uploading anything.
        if (isEdit() && !isToCropImageSuccess && imageUrl == mBean?.bgImage) {
            postSubmit()
            return
        }
        showDialog("上传中...")
        // The execute calls below block until the response arrives, so they run on the IO
        // dispatcher. The dialog and submit calls switch back to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // In edit mode with the same background, the record's display URL is reused, so
                // only a new avatar is uploaded. bgImageBase and bgImageId keep the values that
                // setInfoView set.
                if (isEdit() && imageUrl == mBean?.bgImage) {
                    //编辑状态不传编辑原背景图片
                    if (bgImage.isNullOrEmpty()) {
                        bgImage = mBean?.bgImage
                    }
                }
                // A non-empty bgImage, for example one left over from an earlier attempt whose
                // submit failed, skips the background upload.
                if (bgImage.isNullOrEmpty()) {
                    val upBean: UpdateImageApi.Bean? = if (isCustomStyle()) {
                        //用户自己的背景图
                        EasyHttp.post(this@AiCreateActivity)
                            .api(UpdateImageApi().apply {
                                file = imageFile
                            })
                            .execute(object : ResponseClass<HttpData<UpdateImageApi.Bean>>() {})
                            ?.data
                    } else {
                        //系统内置照片，调用接口自动上传
                        EasyHttp.post(this@AiCreateActivity)
                            .api(UrlUploadApi().apply {
                                imageUrl = this@AiCreateActivity.imageUrl
                            })
                            .execute(object : ResponseClass<HttpData<UpdateImageApi.Bean>>() {})
                            ?.data
                    }
                    // If the response has no data, bgImage stays null and the *Base and *Id values
                    // become null.
                    bgImage = upBean?.showUrl
                    bgImageBase = upBean?.baseUrl
                    bgImageId = upBean?.resourceId
                }

                // A cropped avatar is uploaded on its own. Clearing the flag afterwards keeps a
                // retry from uploading it again.
                if (isToCropImageSuccess) {
                    val avatarBean = EasyHttp.post(this@AiCreateActivity)
                        .api(
                            UpdateImageApi().apply {
                                file = avatarOutputFile
                            }
                        )
                        .execute(object : ResponseClass<HttpData<UpdateImageApi.Bean>>() {})
                        ?.data
                    headImage = avatarBean?.showUrl
                    headImageBase = avatarBean?.baseUrl
                    headImageId = avatarBean?.resourceId
                    isToCropImageSuccess = false
                }else {
                    // Without a crop, and with no avatar already set, the uploaded background also
                    // serves as the avatar.
                    if (headImage.isNullOrEmpty()) {
                        headImage = bgImage
                        headImageBase = bgImageBase
                        headImageId = bgImageId
                    }
                }

                withContext(Dispatchers.Main) {
                    hideDialog()
                    postSubmit()
                }
            } catch (throwable: Throwable) {
                CrashReport.postCatchedException(throwable)
                withContext(Dispatchers.Main) {
                    hideDialog()
                    toast(throwable.message)
                }
            }
        }
    }

    private fun toConfirm() {
        MessageDialog.MessageDialogBuilder(this)
            .setTitle("是否确定提交？")
            .setMessage("")
            .applyDefaults()
            .setListener(object : MessageDialog.MessageDialogListener {
                override fun onConfirm(dialog: DialogView?) {
                    // Confirming starts the upload-then-submit sequence in updateImage.
                    updateImage()
                }
            })
            .show()
    }

    /**
     * Both branches send the same fields, and the update also sends the record id. The request is
     * built on one EasyHttp object, and both responses are parsed as AiCreateApi.Bean. authStatus
     * is read back from the visibility label.
     */
    internal fun postSubmit(){
        val authStatus = getAuthStatus().toString()
        val nickname = edtName?.text?.toString()
        val introduction = edtIntroduction?.text?.toString()
        val openRemark = edtOpenRemark?.text?.toString()
        val settings = edtSettings?.text?.toString()
        val request = EasyHttp.post(this)
        if (isEdit()) {
            request
                .api(AiUpdateApi().apply {
                    id = mBean?.id
                    name = nickname
                    sex = this@AiCreateActivity.sex
                    this.introduction = introduction
                    this.openRemark = openRemark
                    this.timbreId = this@AiCreateActivity.timbreId
                    headImageBase = this@AiCreateActivity.headImageBase
                    bgImageBase = this@AiCreateActivity.bgImageBase
                    headImageId = this@AiCreateActivity.headImageId
                    bgImageId = this@AiCreateActivity.bgImageId
                    imageDesc = this@AiCreateActivity.imageDescription
                    paintingStyle = this@AiCreateActivity.paintingStyle
                    this.settings = settings
                    this.tagIds = this@AiCreateActivity.tagIds
                    this.tags = this@AiCreateActivity.tags
                    this.roleTags = this@AiCreateActivity.roleTags
                    this.roleTagIds = this@AiCreateActivity.roleTagIds
                    this.authStatus = authStatus
                })
        }else {
            request
                .api(AiCreateApi().apply {
                    name = nickname
                    sex = this@AiCreateActivity.sex
                    this.introduction = introduction
                    this.openRemark = openRemark
                    this.timbreId = this@AiCreateActivity.timbreId
                    headImageBase = this@AiCreateActivity.headImageBase
                    bgImageBase = this@AiCreateActivity.bgImageBase
                    headImageId = this@AiCreateActivity.headImageId
                    bgImageId = this@AiCreateActivity.bgImageId
                    imageDesc = this@AiCreateActivity.imageDescription
                    paintingStyle = this@AiCreateActivity.paintingStyle
                    this.settings = settings
                    this.tagIds = this@AiCreateActivity.tagIds
                    this.tags = this@AiCreateActivity.tags
                    this.roleTags = this@AiCreateActivity.roleTags
                    this.roleTagIds = this@AiCreateActivity.roleTagIds
                    this.authStatus = authStatus
                })
        }
        request
            .request(object : HttpCallbackProxy<HttpData<AiCreateApi.Bean>>(this) {
                // On success it waits 1000 ms, then shows a toast, clears both the saved draft
                // info and the draft images, and closes the screen. This happens in edit mode as
                // well. A response that is not a success shows the server message.
                override fun onHttpSuccess(bean: HttpData<AiCreateApi.Bean>) {
                    if (bean.isSuccess) {
                        postDelayed({
                            toastSuccess(if (isEdit()) "智能体修改成功" else "智能体创建成功")
                            SaveDataHelper.clearDraftCreateAiInfo()
                            SaveDataHelper.clearDraftCreateAiImages()
                            finish()
                        },1000)
                    }else {
                        toastSuccess(bean.message)
                    }
                }
            })
    }

    private fun getAiInfo(id: String?) {
        EasyHttp.post(this)
            .api(AiInfoApi().apply {
                // Edit mode cannot work without the record, so a failed request closes the screen.
                // A response with null data changes nothing.
                this.cacheMode = CacheMode.DEFAULT
                this.id = id
            })
            .request(object : HttpCallbackProxy<HttpData<AiMyList.Data>>(this) {
                override fun onHttpSuccess(bean: HttpData<AiMyList.Data>) {
                    bean.data?.let {
                        mBean = it
                        setInfoView(it)
                    }
                }
                override fun onHttpFail(throwable: Throwable) {
                    super.onHttpFail(throwable)
                    finish()
                }

            })
    }

    @SuppressLint("SetTextI18n")
    private fun setInfoView(data: AiMyList.Data?) {
        data?.let {
            // Status "2" and "9" show the failure panel, and its title is replaced only when
            // statusCn is non-empty. For "9" with no failure reason, the fixed text "请联系客服" is
            // shown.
            if (data.status == "2") {
                if (!data.statusCn.isNullOrEmpty()) { tvFailTitle?.text = data.statusCn }
                llFailReason?.visibility = View.VISIBLE
                tvFailReason?.text = data.failReason
            }else if (data.status == "9") {
                if (!data.statusCn.isNullOrEmpty()) { tvFailTitle?.text = data.statusCn }
                llFailReason?.visibility = View.VISIBLE
                tvFailReason?.text = if (it.failReason.isNullOrEmpty()) "请联系客服" else data.failReason
            } else {
                llFailReason?.visibility = View.GONE
            }
            sex = data.sex
            imageDescription = data.imageDesc
            paintingStyle = data.paintingStyle
            // The record may carry draft image fields. When both are empty, the server's image ids
            // and URLs are used, and imageUrl is set to bgImage so that updateImage can detect an
            // unchanged background. Otherwise the image comes from the draft's URL or file path.
            if (data.draftsImageUrl.isNullOrEmpty() && data.draftsImageFile.isNullOrEmpty()) {
                headImageBase = data.headImageBase
                headImageId = data.headImageId
                bgImageBase = data.bgImageBase
                bgImageId = data.bgImageId
                imageUrl = data.bgImage
                ImageLoader.loadAvatar(this, ivAvatar, data.headImage)
                ImageLoader.loadBackground(this, ivImageBg, data.bgImage)
            } else {
                imageUrl = data.draftsImageUrl
                imageFile = data.draftsImageFile?.let { File(it) }
                setImageLoad()
            }

            // These setText calls fire the watchers from initEdit, which update the counters and
            // the confirm label.
            edtName?.setText(data.nickname)
            edtIntroduction?.setText(data.introduction)
            edtSettings?.setText(data.settings)
            edtOpenRemark?.setText(data.openRemark)
            // Does nothing if the categories have not loaded yet. getRoleCategory calls it again
            // when they arrive.
            combineDataRoleCategory()
            data.roleTags?.let {
                if (it.isNotEmpty())
                    adapterRoleTag?.setTags(it)
            }
            // Only the id is stored here. The voice name shown on the screen comes from
            // getTimbresById.
            timbreId = data.timbreId
            getTimbresById(data.timbreId)
            // authStatus "0" maps to the public label, and anything else, including null, maps to
            // the hidden label. getAuthStatus later reads the status back from this label text.
            if (StringUtils.parseIntOrDefault(data.authStatus) == 0) {
                tvSettingAuthStatus?.text = "公开可聊"
            }else {
                tvSettingAuthStatus?.text = "隐身"
            }
            setTvBtnConfirmEnabled()
            // Runs after setTvBtnConfirmEnabled, so the frozen label replaces the count. Later
            // edits call setTvBtnConfirmEnabled and rewrite the text, but the button stays
            // disabled.
            if (data.status == "9") {
                tvBtnConfirm?.isEnabled = false
                tvBtnConfirm?.text = "已冻结"
            }
        }
    }

    /**
     * Applies the saved category names in mBean.tags to the loaded adapter items. It returns early
     * when either side is missing or when the list is empty, and in those cases the current
     * selection is left alone.
     */
    private fun combineDataRoleCategory() {
        if (adapterSelRoleCategory?.items.isNullOrEmpty())
            return

        val dataList = mutableListOf<String?>()
        mBean?.let { datas ->
            datas.tags?.let {
                dataList.addAll(it)
            }
                ?: run {
                    return
                }
        } ?: run {
            return
        }
        if (dataList.isNullOrEmpty()) //空数组也不循环
            return
        // Matching is by name, not by id. For example, saved names ["A","C"] against items [A,B,C]
        // select indices 0 and 2, after the old selection is cleared.
        adapterSelRoleCategory?.selectedItems?.clear()
        adapterSelRoleCategory?.items?.let { list ->
            for ((index, data) in list.withIndex()) {
                data as SystemDictApi.Data?
                for (name in dataList) {
                    if (data?.name == name) {
                        adapterSelRoleCategory?.selectItems(index)
                    }
                }
            }
        }

        // Rebuilds tags and tagIds from the new selection so that the confirm label counts the
        // categories.
        getRoleCategoryTags()
        setTvBtnConfirmEnabled()
    }

    private fun getRoleCategory(){
        EasyHttp.post(this)
            .api(SystemDictApi().apply {
                // One request fetches two dictionary groups, role categories and text-length
                // limits, which are then split by the name of each group.
                parentCodes = "角色分类,文本长度"
            })
            .request(object :
                HttpCallbackProxy<HttpData<SystemDictApi.Beans>>(this){
                override fun onHttpStart(api: IRequestApi) {}
                @SuppressLint("SetTextI18n")
                override fun onHttpSuccess(bean: HttpData<SystemDictApi.Beans>) {
                    super.onHttpSuccess(bean)
                    val dictCategory = bean.data?.filter { data -> data.name == "角色分类" }
                    val dictText = bean.data?.filter { data -> data.name == "文本长度" }

                    if (!dictCategory.isNullOrEmpty()){
                        // Only the first category group's items fill the adapter.
                        // combineDataRoleCategory then applies the saved selection, if mBean is
                        // already present.
                        adapterSelRoleCategory?.setData(dictCategory[0].items.toMutableList())
                        combineDataRoleCategory()
                    }
                    if (!dictText.isNullOrEmpty()){
                        for (data in dictText) {
                            for (items in data.items) {
                                try {
                                    when (items.name) {
                                        "智能体简介" -> {
                                            // A value that cannot be parsed keeps the current
                                            // limit. Existing text that is longer than a new,
                                            // lower limit is only trimmed the next time that field
                                            // is edited.
                                            maxLengthIntroduction = StringUtils.parseIntOrDefault(items.value, maxLengthIntroduction)
                                            tvIntroductionNum?.text = "${edtIntroduction?.text?.length ?: 0}/$maxLengthIntroduction"
                                        }
                                        "智能体开场白" -> {
                                            maxLengthOpenRemark = StringUtils.parseIntOrDefault(items.value, maxLengthOpenRemark)
                                            tvOpenRemarkNum?.text = "${edtOpenRemark?.text?.length ?: 0}/$maxLengthOpenRemark"
                                        }
                                        "智能体设定" -> {
                                            maxLengthSettings = StringUtils.parseIntOrDefault(items.value, maxLengthSettings)
                                            tvSettingsNum?.text = "${edtSettings?.text?.length ?: 0}/$maxLengthSettings"
                                        }
                                    }
                                }catch (e: Exception) {
                                    CrashReport.postCatchedException(e)
                                }
                            }
                        }
                    }

                }
            })
    }

    /**
     * Joins the selected entries in the map's iteration order. For example, A (id 3) and C (id 9)
     * give tags "A,C" and tagIds "3,9". A null map leaves both strings as they were.
     */
    private fun getRoleCategoryTags() {
        val map = adapterSelRoleCategory?.selectedItems
        if (map != null) {
            tags = ""
            tagIds = ""
            for ((_, data) in map) {
                data as SystemDictApi.Data
                if (tags.isEmpty()) {
                    tags = "${data.name}"
                    tagIds = "${data.id}"
                } else {
                    tags = "$tags,${data.name}"
                    tagIds = "$tagIds,${data.id}"
                }
            }
        }
    }

    /**
     * Only updates the voice label, using the first system timbre in the response. timbreId has
     * already been set by the caller.
     */
    private fun getTimbresById(id: String?) {
        EasyHttp.post(this)
            .api(TimbresApi().apply {
                timbreId = id
            })
            .request(object : HttpCallbackProxy<HttpData<TimbresApi.Bean>>(
                this@AiCreateActivity
            ) {
                override fun onHttpStart(api: IRequestApi) {}

                override fun onHttpSuccess(bean: HttpData<TimbresApi.Bean>) {
                    if (bean.isSuccess) {
                        val hasVoice = bean.data?.systemTimbres?.isNotEmpty() == true
                        if (hasVoice) {
                            tvAddSound?.text = bean.data?.systemTimbres?.get(0)?.name
                        }
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    super.onHttpFail(throwable)
                }
            })
    }

    /**
     * Maps the label text back to a number: 0 only for the exact public label, and 1 for any other
     * text, including an empty label.
     */
    private fun getAuthStatus(): Int {
        return if (tvSettingAuthStatus?.text?.toString() == "公开可聊") 0 else 1
    }

    private fun showSettingAuthStatusDialog() {
        // The dialog opens with the current choice selected. The chosen name is written into the
        // label, and that label is the only place the status is kept.
        SettingAuthStatusDialog.Builder(this)
            .selectIndex(getAuthStatus())
            .setListener(object :
                SettingAuthStatusDialog.OnSelectListener {
                override fun onSelect(dialog: DialogView?, data: SettingAuthStatusDialog.SettingAuthStatusAdapterBean?) {
                    tvSettingAuthStatus?.text = data?.name
                    dialog?.dismiss()
                }
            })
            .show()
    }

    /**
     * Checks the same seven fields that setTvBtnConfirmEnabled counts, and joins the missing ones
     * with "、". For example, a missing name and voice give "请补充 名字、角色音色".
     */
    private fun showTipsToast(): Boolean {
        var tips = ""
        val name = edtName?.text?.trim()?.toString()
        if (name.isNullOrEmpty())
            tips = "名字"

        val introduction = edtIntroduction?.text?.trim()?.toString()
        if (introduction.isNullOrEmpty())
            tips = if (tips.isNullOrEmpty()) "简介" else "$tips、简介"

        val classify = adapterSelRoleCategory?.selectedItems?.size?.toString()
        if (StringUtils.parseIntOrDefault(classify) <= 0)
            tips = if (tips.isNullOrEmpty()) "人物分类" else "$tips、人物分类"

        if (roleTags.isNullOrEmpty())
            tips = if (tips.isNullOrEmpty()) "人物标签" else "$tips、人物标签"

        val settings = edtSettings?.text?.trim()?.toString()
        if (settings.isNullOrEmpty())
            tips = if (tips.isNullOrEmpty()) "角色设定" else "$tips、角色设定"

        val openRemark = edtOpenRemark?.text?.trim()?.toString()
        if (openRemark.isNullOrEmpty())
            tips = if (tips.isNullOrEmpty()) "开场白" else "$tips、开场白"

        if (timbreId.isNullOrEmpty())
            tips = if (tips.isNullOrEmpty()) "角色音色" else "$tips、角色音色"


        if (!tips.isNullOrEmpty()) {
            toast("请补充 $tips")
            return true
        }
        return false
    }

    private fun isEdit(): Boolean {
        return !id.isNullOrEmpty()
    }

    /**
     * The system back action goes through the same draft prompt as the toolbar back button.
     */
    override fun onBackPressed() {
        onBack()
    }

    /**
     * Edit mode closes without saving a draft. In create mode the dialog cannot be cancelled.
     * Saving stores the form, and declining clears the draft info but not the draft images. The
     * dismiss listener calls finish, so the screen closes after either choice.
     */
    private fun onBack() {
        if (isEdit()) {
            finish()
        } else {
            MessageDialog.MessageDialogBuilder(this)
                .setTitle("是否存为草稿")
                .setMessage("存为草稿的智能体，下次再创建的时候可以继续操作")
                .setGravity(Gravity.START)
                .setCancelText("不保存")
                .setConfirmText("保存并退出")
                .applyDefaults()
                .setCancelableOption(false)
                .setListener(object : MessageDialog.MessageDialogListener {
                    override fun onConfirm(dialog: DialogView?) {
                        saveDraftsInfo()
                    }
                    override fun onCancel(dialog: DialogView?) {
                        SaveDataHelper.clearDraftCreateAiInfo()
                    }
                })
                .setOnDismissListener(object : DialogView.DismissListener {
                    override fun onDismiss(dialog: DialogView?) {
                        finish()
                    }
                })
                .show()
        }
    }

    private fun saveDraftsInfo() {
        // Uses the same "-1" filter as the tag callback, so placeholder entries are not saved.
        val roleTagList = adapterRoleTag?.items?.filter { data -> (data as UserGetRoleTagsApi.Data?)?.id != "-1" }
        val tagList = mutableListOf<String>()
        try {
            if (tags.isNullOrEmpty().not()) {
                // Splits the category names, not the ids, and combineDataRoleCategory matches by
                // these names on restore. An empty tags string gives an empty list.
                val tagIds = tags.split(",")
                tagList.addAll(tagIds)
            }
        }catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }

        val data = AiMyList.Data()
        // Stores the image as a URL and a file path, which setInfoView uses to choose the draft
        // image branch when it restores the form.
        data.draftsImageUrl = imageUrl
        data.draftsImageFile = imageFile?.path
        data.sex = sex
        data.imageDesc = imageDescription
        data.paintingStyle = paintingStyle
        data.nickname = edtName?.text?.toString()
        data.introduction = edtIntroduction?.text?.toString()
        data.settings = edtSettings?.text?.toString()
        data.openRemark = edtOpenRemark?.text?.toString()
        // Stored as "0" or "1", which setInfoView turns back into the matching label.
        data.authStatus = getAuthStatus().toString()
        data.roleTags = roleTagList?.toMutableList()
        data.draftsTimbreName = tvAddSound?.text?.toString()
        data.timbreId = timbreId
        data.tags = tagList

        SaveDataHelper.setDraftCreateAiInfo(data)
    }

    private fun setImageData() {
        // Does nothing unless the screen was started through startWithImage. Otherwise it replaces
        // the draft's image, sex, description and style with the extras. An empty file path leaves
        // imageFile unchanged.
        if (intent?.hasExtra(INTENT_KEY_IN_IMAGE_URL) != true) return
        imageUrl = getString(INTENT_KEY_IN_IMAGE_URL)
        getString(INTENT_KEY_IN_IMAGE_FILE)?.let {
            if (it.isNullOrEmpty().not()) {
                imageFile = File(it)
            }
        }
        sex = getString(INTENT_KEY_IN_SEX)
        imageDescription = getString(INTENT_KEY_IN_IMAGE_DES)
        paintingStyle = getString(INTENT_KEY_IN_PAINTING_STYLE)
    }

    /**
     * Loads the URL first and then the local file, if one exists, so the file wins when both are
     * set.
     */
    private fun setImageLoad() {
        if (imageUrl.isNullOrEmpty().not()) {
            ImageLoader.loadAvatar(this, ivAvatar, imageUrl)
            ImageLoader.loadBackground(this, ivImageBg, imageUrl)
        }
        if (ImageFileHelper.isExistingFile(imageFile)) {
            ImageLoader.loadAvatar(this, ivAvatar, imageFile)
            ImageLoader.loadBackground(this, ivImageBg, imageFile)
        }
    }

    /**
     * An empty URL means the image is the local file. updateImage then uploads that file instead
     * of asking the server to copy a URL.
     */
    private fun isCustomStyle(): Boolean {
        return imageUrl.isNullOrEmpty()
    }

}
