/*
 * Fetches one page of a news category over Retrofit and RxJava and hands it to a
 * NewsContract.NewsView. loadNews notifies the view and then schedules the call on the IO
 * scheduler. The reply is handled on the main thread, where the JSON envelope is checked and its
 * Data object is parsed into a NewsRetBean. The view then gets either onNewsLoaded or onLoadError.
 * Every path through the reply calls setLoading(false) first, so the loading state is cleared
 * whether the page arrives, the server refuses it, or the body cannot be parsed.
 */
package news.lib.core.presenter

import com.calsavik.batterydoctor.data.NewsRetBean
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.network.GsonHolder
import com.calsavik.batterydoctor.network.JsonObserver
import com.calsavik.batterydoctor.network.RetrofitHolder
import com.google.gson.JsonSyntaxException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.http.GET
import retrofit2.http.Query

/** The news server's page request. */
interface NewsApi {
    @GET("news/list")
    fun getNews(@Query("category") category: String, @Query("index") index: Int, @Query("count") count: Int,
                @Query("posKey") posKey: String, @Query("postValue") postValue: String,
                @Query("realCount") realCount: Int, @Query("token") token: String?): Observable<ResponseBody>
}

/**
 * Loads a category's news pages for [view]. A page with index below 2 replaces the list, and is kept as the
 * category's cached page (PrefStore.getNewsForCate reads it).
 */
class NewsPresenter(private val view: NewsContract.NewsView) {

    fun loadNews(category: String, index: Int, count: Int, posKey: String, postValue: String, realCount: Int,
                 token: String?) {
        // These two view calls run on the caller's thread, before any network work is scheduled.
        view.onRequestStart()
        view.setLoading(true)
        RetrofitHolder.createApiRetrofit("https://api.example/").create(NewsApi::class.java)
                .getNews(category, index, count, posKey, postValue, realCount, token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : JsonObserver() {
                    override fun onSuccess(body: String) {
                        view.setLoading(false)
                        val news: NewsRetBean
                        try {
                            val json = JSONObject(body)
                            val code = json.optString("ReturnCode")
                            // Only the exact string 10000 counts as success. Any other ReturnCode,
                            // a missing one included, goes to onLoadError with the envelope's Msg
                            // and the requested index.
                            if ("10000" != code) {
                                view.onLoadError(code, json.optString("Msg"), index)
                                return
                            }
                            val data = json.getJSONObject("Data").toString()
                            news = GsonHolder.gson.fromJson(data, NewsRetBean::class.java)
                            // The raw Data JSON, not the parsed bean, is stored under the category
                            // name. It is stored only when the index is below 2, so later pages
                            // never overwrite the cached first page.
                            if (index < 2) PrefStore.setString(category, data)
                        } catch (e: JSONException) {
                            // Both parse failures report the same status -404, so the view cannot
                            // tell a malformed envelope from a Data object that Gson rejects.
                            view.onLoadError("-404", "json exception", index)
                            return
                        } catch (e: JsonSyntaxException) {
                            view.onLoadError("-404", "json exception", index)
                            return
                        }
                        view.onNewsLoaded(news)
                    }

                    override fun onFailure(code: Int, message: String) {
                        view.setLoading(false)
                        view.onLoadError(code.toString(), message, index)
                    }
                })
    }
}
