/*
 * Shows a WebView that loads either a URL built from a string resource or a given URL, optionally
 * with a bearer token, and passes the page's messages on to two callbacks. onCreateView sets up
 * the view, its clients and the "SrApp" script interface, then calls maybeLoad. maybeLoad fetches
 * a token through the view model unless noAuthentication is set, and hands it to doLoad. doLoad
 * loads with authorization headers, or clears the cookie session first and loads without them.
 * File inputs on the page go through handleFileChooser and a gallery-or-camera dialog, whose
 * launchers answer the stored callback and then clear it.
 */
package org.brivotia.stadtradeln.ui.webview

import android.accounts.AccountManager
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.brivotia.stadtradeln.MainActivity
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.SrApplication
import org.brivotia.stadtradeln.SrFragment
import org.brivotia.stadtradeln.data.SrDatabase
import org.brivotia.stadtradeln.databinding.FragmentWebviewBinding
import org.brivotia.stadtradeln.net.OauthRepository
import org.brivotia.stadtradeln.net.SrApiRepository

/**
 * The constructor arguments live only in fields, so onSaveInstanceState and onCreate carry them
 * across recreation; each newInstance sets either urlStringId or manualUrl and leaves the other at
 * 0 or null.
 */
class WebViewFragment(
    var urlStringId: Int = 0,
    var manualUrl: String? = null,
    usernameIn: String? = null,
    private var noAuthentication: Boolean = false
) : SrFragment(), SrJsInterface.MessageHandler {
    private lateinit var binding: FragmentWebviewBinding
    private lateinit var chromeClient: SrWebChromeClient
    /**
     * Holds the page's pending file-chooser callback from handleFileChooser until a launcher
     * result or a dialog cancel answers it; it is null when no request is pending.
     */
    private var fileUploads: ValueCallback<Array<Uri>>? = null

    /**
     * The username is encoded once here because it is put into a URL format; for example "a b"
     * becomes "a+b". The saved state stores this encoded form, so a restore does not encode it a
     * second time.
     */
    var username = usernameIn?.let { URLEncoder.encode(it, "UTF-8") }
        private set

    // when did we last load the webview
    private var lastLoad: Calendar = Calendar.getInstance()
    /**
     * openCamera sets this before launching the camera, so the launch target and the result
     * handler build the same Uri from it.
     */
    private var pathToFile: String = ""

    // last target and token used for loading
    internal var lastToken: String? = null
        private set
    internal var lastInstance: SrApiRepository.Target? = null
        private set

    /**
     * Invoked by onMessageAbort and onMessageSuccess; the message text itself is not passed on.
     */
    var abortMessageCallback: (() -> Unit)? = null
    var successMessageCallback: (() -> Unit)? = null

    // Credentials-Stuff
    private val viewModel: WebViewViewModel by viewModels {
        // TODO use DI
        val manager = AccountManager.get(requireContext())
        val appSettingsDao = SrDatabase.createSrDatabase(requireContext().applicationContext).appSettingsDao()
        val uinfoDao = SrDatabase.createSrDatabase(requireContext().applicationContext).uinfoDao()
        val target = SrApiRepository.Target.valueOfFlavour()
        val repository = OauthRepository(target, resources)
        // This factory block runs lazily on the first use of viewModel, which happens in
        // maybeLoad, so requireContext is only called once the fragment is attached.
        WebViewViewModelFactory(manager, appSettingsDao, uinfoDao, repository)
    }
    /**
     * Created with the fragment rather than the view; the page-finished callback set in
     * onCreateView hides the spinner that reset shows.
     */
    private val client = SrWebClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment that the system recreates gets its page back from the saved state.
        savedInstanceState?.let {
            // getInt gives 0 when the key is absent, which is the same value as "no resource" in
            // doLoad.
            urlStringId = it.getInt("urlStringId")
            manualUrl = it.getString("manualUrl")
            username = it.getString("username")
            noAuthentication = it.getBoolean("noAuthentication")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("urlStringId", urlStringId)
        outState.putString("manualUrl", manualUrl)
        outState.putString("username", username)
        outState.putBoolean("noAuthentication", noAuthentication)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWebviewBinding.inflate(inflater, container, false)
        // The chrome client forwards the page's file-chooser requests to handleFileChooser.
        chromeClient = SrWebChromeClient { filePathCallback -> handleFileChooser(filePathCallback) }
        webViewConfig()
        registerJavascriptInterface()
        binding.webView.requestFocus(View.FOCUS_DOWN)

        // Enable remote debugging for debuggable builds
        if (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        binding.webView.clearFocus()
        // Pull-to-refresh runs the full token-and-load path again.
        binding.refreshLayout.setOnRefreshListener {
            maybeLoad()
        }
        client.setOnPageFinishedCallback {
            binding.refreshLayout.isRefreshing = false
        }
        registerUploadResult()

        // Observing notifications from the Application Class
        (requireActivity().application as SrApplication).notifyWebview.observe {
            // Every notification from the application triggers a fresh token fetch and load.
            maybeLoad()
        }
        // The first load happens only when there is something to load: a nonzero resource id, or a
        // manualUrl that is not blank. A manualUrl of "" therefore loads nothing here.
        if (urlStringId == 0) {
            if (!manualUrl.isNullOrBlank())
                maybeLoad()
        } else
            maybeLoad()

        return binding.root
    }

    /**
     * Shows the refresh spinner; it is hidden again when the client reports that a page has
     * finished.
     */
    private fun reset() {
        binding.refreshLayout.isRefreshing = true
    }

    /**
     * The steps are nested so that the cache and history are cleared, and the callback runs, only
     * after both cookie removals have completed.
     */
    fun clearWebViewSession(callback: (() -> Unit)?) {
        reset()
        CookieManager.getInstance().removeAllCookies {
            CookieManager.getInstance().removeSessionCookies {
                binding.webView.clearCache(true)
                binding.webView.clearHistory()
                callback?.invoke()
            }
        }
    }

    private fun webViewConfig() {
        binding.webView.settings.apply {
            // JavaScript is needed for the "SrApp" interface; LOAD_NO_CACHE makes each load go to
            // the network.
            javaScriptEnabled = true
            setSupportZoom(false)
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        binding.webView.isHapticFeedbackEnabled = true
        binding.webView.isClickable = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.webView.focusable = View.FOCUSABLE
        }
        binding.webView.webViewClient = client
        binding.webView.webChromeClient = chromeClient
    }

    private fun registerJavascriptInterface() {
        val jsInterface = SrJsInterface(this)
        // Page scripts reach onMessageAbort and onMessageSuccess through the global name "SrApp".
        binding.webView.addJavascriptInterface(jsInterface, "SrApp")
        if (WebViewFeature.isFeatureSupported(WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL) &&
            WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_PORT_SET_MESSAGE_CALLBACK)) {
            // Each port of the channel gets the same handler as the "SrApp" interface, so
            // messages from either route reach onMessageAbort/onMessageSuccess.
            val ports = WebViewCompat.createWebMessageChannel(binding.webView)
            for (port in ports)
                port.setWebMessageCallback(jsInterface)
        }
    }

    /**
     * Shows the spinner, then fetches the token off the main thread. requireActivity is cast to
     * SrActivity, so the fragment must be hosted by one. A null token is only logged, and it leads
     * doLoad into the unauthenticated branch.
     */
    fun maybeLoad() {
        reset()
        lifecycleScope.launch(Dispatchers.IO) {
            if (noAuthentication)
                launch(Dispatchers.Main) {
                    doLoad(null)
                }
            else
                viewModel.getToken(requireActivity() as SrActivity) { tok ->
                    if (null == tok?.accessToken) Log.w("webview", "no access token")
                    val token = tok?.accessToken

                    if (lastInstance !== SrApiRepository.Target.valueOfFlavour()) {
                        lastInstance = SrApiRepository.Target.valueOfFlavour()
                    }

                    if (null != token && token != lastToken) {
                        lastToken = token
                    }

                    // doLoad moves its WebView calls onto the main dispatcher itself, so it can be
                    // called from the token callback.
                    doLoad(token)
                }
        }
    }

    @VisibleForTesting
    internal fun doLoad(token: String?) {
        val apiHost = resources.getString(R.string.sr_api_host)
        val loginHost = resources.getString(R.string.sr_login_host)
        val webHost = resources.getString(R.string.sr_web_host)
        val languageId = resources.getString(R.string.language_id)
        // When urlStringId is 0 and manualUrl is null, nothing is loaded and lastLoad stays
        // unchanged.
        if (urlStringId != 0 || manualUrl != null) {
            // manualUrl wins over urlStringId. The string resource is a format whose arguments are,
            // in order: API host, login host, web host, language id and the encoded username.
            val url = manualUrl ?: resources.getString(urlStringId, apiHost, loginHost, webHost, languageId, username)
            // The same token is sent in both the Authorization and the AuthorizationApp headers.
            // Without a token, or with noAuthentication set, the cookies and cache are cleared
            // before a plain load.
            if (!noAuthentication && null != token) {
                lifecycleScope.launch(Dispatchers.Main) {
                    binding.webView.loadUrl(
                        url,
                        mapOf(
                            "Authorization" to "Bearer $token",
                            "AuthorizationApp" to "Bearer $token"
                        )
                    )
                }
            } else {
                lifecycleScope.launch(Dispatchers.Main) {
                clearWebViewSession {
                        binding.webView.loadUrl(url)
                    }
                }
            }
            // This is stamped when the load is scheduled, not when the page finishes loading.
            lastLoad = Calendar.getInstance()
        }
    }

    private fun registerUploadResult() {

    }

    /**
     * An older callback that is still pending receives null first. Returning true tells the chrome
     * client that this fragment has kept the callback and will answer it.
     */
    internal fun handleFileChooser(filePathCallback: ValueCallback<Array<Uri>>): Boolean {
        // a pending callback must be answered before it is replaced
        if (fileUploads != null) {
            setReceivedValueToNull()
        }
        fileUploads = filePathCallback
        showImageSelectionAlert()
        return true
    }

    /**
     * The negative button opens the gallery and the positive button opens the camera; cancelling
     * the dialog answers with null.
     */
    private fun showImageSelectionAlert(){
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.image_selection_alert_title))
        builder.setMessage(getString(R.string.image_selection_alert_message))
        builder.setNegativeButton(getString(R.string.image_selection_alert_gallery_button)) { _, _ ->
            openGallery()
        }
        builder.setPositiveButton(getString(R.string.image_selection_alert_camera_button)) { _, _ ->
            openCamera()
        }
        builder.setCancelable(true)
        // Dismissing the dialog answers the page with nothing, so its file input works again.
        builder.setOnCancelListener { setReceivedValueToNull() }
        builder.show()
    }

    /**
     * TakePicture reports success as a Boolean. On success the page gets the Uri rebuilt from
     * pathToFile; on failure or cancel it gets null.
     */
    private val takePictureResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.TakePicture()
        ) {
            if (it) {
                fileUploads?.onReceiveValue(arrayOf(getPhotoUriFromCapturedImage()))
                clearFileUploads()
            } else {
                setReceivedValueToNull()
            }
        }

    private fun openCamera(){
        val photoFile = createPhotoFile()
        photoFile?.let {
            pathToFile = it.absolutePath
            takePictureResultLauncher.launch(getPhotoUriFromCapturedImage())
        }
    }

    /**
     * PickVisualMedia gives null when the user backs out, and the page then receives null as well.
     */
    private val pickVisualMediaResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.PickVisualMedia()
        ) {
            if(it != null){
                fileUploads?.onReceiveValue(arrayOf(it))
                clearFileUploads()
            } else {
                setReceivedValueToNull()
            }
        }

    private fun openGallery(){
        pickVisualMediaResultLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    /**
     * createTempFile uses the timestamp (yyyyMMdd_HHmmss) as a prefix and adds a unique part and
     * ".jpg". If the external pictures directory is null, it falls back to the default temp
     * directory.
     */
    private fun createPhotoFile(): File?{
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val fileStorage = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return try {
            File.createTempFile(timeStamp, ".jpg", fileStorage)
        } catch (e: IOException){
            Log.e("createPhotoFiled", "Creation Failed")
            null
        }
    }

    /**
     * getUriForFile throws IllegalArgumentException when the file lies outside the roots
     * configured for that provider authority.
     */
    private fun getPhotoUriFromCapturedImage(): Uri{
        val photo = File(pathToFile)
        return FileProvider.getUriForFile(requireContext(),"org.brivotia.stadtradeln.provider", photo)
    }

    private fun clearFileUploads(){
        fileUploads = null
    }

    /**
     * Answering null tells the WebView that the chooser ended with no file; the field is then
     * cleared so the same callback is never answered twice.
     */
    private fun setReceivedValueToNull(){
        fileUploads?.onReceiveValue(null)
        clearFileUploads()
    }

    companion object {
        /**
         * Each factory fills exactly one URL source: the resource version passes a null manualUrl,
         * and the manual version passes 0 as urlStringId.
         */
        fun newInstance(urlStringId: Int, username: String?, noAuthentication: Boolean) =
            WebViewFragment(urlStringId, null, username, noAuthentication)
        fun newInstance(manualUrl: String, username: String?, noAuthentication: Boolean) =
            WebViewFragment(0, manualUrl, username, noAuthentication)
    }

    /**
     * Returns Unit whether or not a callback is set.
     */
    override fun onMessageAbort(message: String) = abortMessageCallback?.invoke() ?: Unit

    override fun onMessageSuccess(message: String) = successMessageCallback?.invoke() ?: Unit

    /**
     * A pending-changes flag reloads the current page and is then reset. Independently, a gap of
     * more than 60,000 ms since lastLoad starts a full maybeLoad; for example, 61 s since the last
     * load gives 61,000 > 60,000, so the page reloads. Both steps can run in the same resume.
     */
    override fun onResume() {
        super.onResume()
        if (MainActivity.hasPendingChanges) {
            binding.webView.reload()
            MainActivity.hasPendingChanges = false
        }

        val now = Calendar.getInstance()
        if (now.timeInMillis - lastLoad.timeInMillis > 60 * 1000) {
            maybeLoad()
            lastLoad = now
        }
    }
}
