/*
 * Fetches a remote ad configuration through ApiClient, decodes it with decodeText, and turns it
 * into stored settings and listener callbacks. fetchAdConfig builds a SpeedCheckObserver whose
 * onSuccess first filters two sentinel replies, then parses the decoded JSON and goes on only when
 * the wyt field equals 1. Each failure path ends in onAdConfigError, with a code that tells which
 * stage failed. An accepted reply writes the three top-level weights and two switches into
 * PrefStore, then saveAdConfig copies ad ids and native weights into both AppConstants and
 * PrefStore. PrefStore therefore holds the previous values that each new reply is compared against
 * to report changes.
 */
package com.calsavik.batterydoctor.config

import com.calsavik.batterydoctor.api.ApiClient
import com.calsavik.batterydoctor.config2.AppConstants
import com.calsavik.batterydoctor.helper.decodeText
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.network.SpeedCheckObserver
import org.json.JSONException
import org.json.JSONObject

/**
 * The listener is optional; with none, a fetch still updates AppConstants and PrefStore, and only
 * the callbacks are lost.
 */
class AdConfigLoader(
    private val listener: AdConfigContract.AdConfigListener? = null
) : AdConfigContract.AdConfigSource {

    /**
     * Holds the observer from the most recent fetchAdConfig call, and each call replaces it.
     */
    private var callback: SpeedCheckObserver? = null

    override fun fetchAdConfig() {
        callback = object : SpeedCheckObserver() {
            override fun onSuccess(retString: String) {
                // Either sentinel reply is reported as error code 0 before decoding, so it never
                // reaches the JSON parser.
                when (retString) {
                    "-10000" -> {
                        listener?.onAdConfigError(0)
                        return
                    }
                    "-10001" -> {
                        listener?.onAdConfigError(0)
                        return
                    }
                    else -> {}
                }
                val decoded = decodeText(retString)
                try {
                    val jsonObject = JSONObject(decoded)
                    // A reply without wyt, or with any wyt other than 1, stores nothing; only the
                    // wyt-not-1 case also resets the page index to 0.
                    if (jsonObject.has("wyt")) {
                        // optInt yields 0 for a missing key, so absent weights and switches count
                        // as zero.
                        val wytSwitch = jsonObject.optInt("wyt")
                        if (wytSwitch == 1) {
                            val gdtKaiping = jsonObject.optInt("gdtKaiping")
                            val toutiaoKaiping = jsonObject.optInt("toutiaoKaiping")
                            val admobKaiping = jsonObject.optInt("admobKaiping")
                            val daka = jsonObject.optInt("Daka")
                            val tanPing = jsonObject.optInt("TanPing")
                            jsonObject.optInt("kaiping")
                            // All three weights being zero is reported as error 0, yet the
                            // switches and saveAdConfig still run; the stored top-level weights
                            // stay as they were, so the next reply is compared against older
                            // values.
                            if (gdtKaiping == 0 && toutiaoKaiping == 0 && admobKaiping == 0) {
                                listener?.onAdConfigError(0)
                                PrefStore.setNativeSwitch(daka)
                                PrefStore.setInterstitialSwitch(tanPing)
                                saveAdConfig(jsonObject)
                                return
                            }
                            // Compares against the weights stored by the previous accepted reply.
                            // For example, stored 50/30/20 with reply 50/30/20 gives
                            // onAdConfigUpdated(false) and no writes, while reply 60/30/10 stores
                            // the new values and passes them on with true.
                            if (gdtKaiping == PrefStore.getGdtWeight()
                                && toutiaoKaiping == PrefStore.getTtWeight()
                                && admobKaiping == PrefStore.getGoogleWeight()
                            ) {
                                listener?.onAdConfigUpdated(false)
                            } else {
                                PrefStore.setGdtWeight(gdtKaiping)
                                PrefStore.setTtWeight(toutiaoKaiping)
                                PrefStore.setGoogleWeight(admobKaiping)
                                listener?.onAdConfigUpdated(true, gdtKaiping, toutiaoKaiping, admobKaiping)
                            }
                            // The switches are stored whether or not the weights changed.
                            PrefStore.setNativeSwitch(daka)
                            PrefStore.setInterstitialSwitch(tanPing)
                            saveAdConfig(jsonObject)
                        } else {
                            AppConstants.setPageIndex(0)
                            listener?.onAdConfigError(0)
                        }
                    } else {
                        listener?.onAdConfigError(0)
                    }
                } catch (e: JSONException) {
                    // Code 1 means the decoded text could not be parsed as a JSON object.
                    listener?.onAdConfigError(1)
                }
            }

            override fun onFailure(code: Int, msg: String) {
                // Request failures map to code 2 and a slow network to code 3; the server's code
                // and message are not passed on.
                listener?.onAdConfigError(2)
            }

            override fun onSlowNetwork() {
                listener?.onAdConfigError(3)
            }
        }
        // The observer is assigned before the request starts, so the !! here always sees a value.
        ApiClient().queryAdList(callback!!)
    }

    /**
     * Ids are read with optString and weights with optInt, so missing keys give defaults instead
     * of throwing.
     */
    private fun saveAdConfig(jsonObject: JSONObject) {
        val gdtDakaWeight = jsonObject.optInt("GdtDakaWeight")
        val csjDakaWeight = jsonObject.optInt("CsjDakaWeight")
        val gdtXiaokaWeight = jsonObject.optInt("GdtXiaokaWeight")
        val csjXiaokaWeight = jsonObject.optInt("CsjXiaokaWeight")

        val gdtNativeId = jsonObject.optString("GdtDakaAdid")
        val gdtInterstitialId = jsonObject.optString("GdtTanpingAdid")
        val gdtSplashId = jsonObject.optString("GdtKaipingAdid")
        val gdtSmallNativeId = jsonObject.optString("GdtXiaokaAdid")

        val ttNativeId = jsonObject.optString("ToutiaoDaKa")
        val ttInterstitialId = jsonObject.optString("ToutiaoTanpingAdid")
        val ttSplashId = jsonObject.optString("ToutiaoKaipingAdid")
        val ttSmallNativeId = jsonObject.optString("ToutiaoXiaoKa")

        val googleInterstitialId = jsonObject.optString("AdmobTanpingAdid")
        val googleSplashId = jsonObject.optString("AdmobKaipingAdid")

        // AppConstants receives all ten ids here, while PrefStore below receives nine;
        // gdtSmallNativeId is not written to PrefStore.
        AppConstants.setGdtNativeId(gdtNativeId)
        AppConstants.setGdtInterstitialId(gdtInterstitialId)
        AppConstants.setGdtSplashId(gdtSplashId)
        AppConstants.setGdtSmallNativeId(gdtSmallNativeId)

        AppConstants.setTtNativeId(ttNativeId)
        AppConstants.setTtInterstitialId(ttInterstitialId)
        AppConstants.setTtSplashId(ttSplashId)
        AppConstants.setTtSmallNativeId(ttSmallNativeId)

        AppConstants.setGoogleInterstitialId(googleInterstitialId)
        AppConstants.setGoogleSplashId(googleSplashId)

        PrefStore.setGdtNativeId(gdtNativeId)
        PrefStore.setGdtInterstitialId(gdtInterstitialId)
        PrefStore.setGdtSplashId(gdtSplashId)

        PrefStore.setTtNativeId(ttNativeId)
        PrefStore.setTtInterstitialId(ttInterstitialId)
        PrefStore.setTtSplashId(ttSplashId)
        PrefStore.setTtSmallNativeId(ttSmallNativeId)

        PrefStore.setGoogleInterstitialId(googleInterstitialId)
        PrefStore.setGoogleSplashId(googleSplashId)

        AppConstants.setGdtBigNativeWeight(gdtDakaWeight)
        AppConstants.setTtBigNativeWeight(csjDakaWeight)
        AppConstants.setGdtSmallNativeWeight(gdtXiaokaWeight)
        AppConstants.setTtSmallNativeWeight(csjXiaokaWeight)

        // The change flags are set per group. For example, stored big weights 5 and 5 with a reply
        // of 5 and 8 sets BigNativeChange to true, while the small flag depends only on the two
        // small weights.
        if (gdtDakaWeight == PrefStore.getGdtBigNativeWeight()
            && csjDakaWeight == PrefStore.getTtBigNativeWeight()
        ) {
            PrefStore.setBigNativeChange(false)
        } else {
            PrefStore.setBigNativeChange(true)
        }

        if (gdtXiaokaWeight == PrefStore.getGdtSmallNativeWeight()
            && csjXiaokaWeight == PrefStore.getTtSmallNativeWeight()
        ) {
            PrefStore.setSmallNativeChange(false)
        } else {
            PrefStore.setSmallNativeChange(true)
        }
        // Stored after the comparisons above, which read the previous weights.
        PrefStore.setTtSmallNativeWeight(csjXiaokaWeight)
        PrefStore.setGdtSmallNativeWeight(gdtXiaokaWeight)
        PrefStore.setTtBigNativeWeight(csjDakaWeight)
        PrefStore.setGdtBigNativeWeight(gdtDakaWeight)
    }
}
