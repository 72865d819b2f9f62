/*
 * Fetches wallet data and paged consumption histories through a Retrofit interface, with each call
 * wrapped by AppUtils.applySchedulers. fetchWallet also caches the latest wallet in `wallet` and
 * pushes its balances into WalletDataCenter inside its map step. Because of that, the cache only
 * changes when a subscriber actually runs the request. Both list loaders pass the page straight
 * through and fix the page size at 10.
 */
package app.pay

import app.h5log.WalletDataCenter
import app.util4.AppUtils
import network.RetrofitClient
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.http.entity.CommonResponseListBean
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.interfaces.pay.http.entity.ConsumeItem
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query
import io.reactivex.functions.Function

class WalletRepository {

    /**
     * Holds the last wallet returned by fetchWallet. It is null until a response arrives, and is
     * set back to null by any response that carries no data. Only this class can write it.
     */
    var wallet: WalletInfo? = null
        private set

    interface ConsumeApi {
        @Headers("urlname:API_CLOUD")
        @GET("/wallet/wallet/get")
        fun getWalletInfo(@Query("cost_method") method: Int): Observable<BaseEntity<WalletInfo>>

        @GET("/wallet/wallet/coinCosts")
        @Headers("urlname:API_CLOUD")
        fun getCosts(
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int = 10,
            @Query("op_type") opType: String
        ): Observable<CommonResponseListBean<ConsumeItem>>

        @GET("/wallet/wallet/freeTimeCosts")
        @Headers("urlname:API_CLOUD")
        fun getFreeTimeCosts(
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int = 10,
            @Query("op_type") opType: String?
        ): Observable<CommonResponseListBean<ConsumeItem>>
    }


    /**
     * costMethod is sent as the cost_method query value and defaults to 0.
     */
    fun fetchWallet(costMethod: Int = 0): Observable<BaseEntity<WalletInfo>> {
        return AppUtils.applySchedulers(
            RetrofitClient.getOrCreate(ConsumeApi::class.java).getWalletInfo(costMethod)
                .map(object : Function<BaseEntity<WalletInfo>, BaseEntity<WalletInfo>> {
                    override fun apply(response: BaseEntity<WalletInfo>): BaseEntity<WalletInfo> {
                        wallet = response.data
                        // Any missing field becomes 0. For example, a response with coin data but
                        // no freeTime or playCard reports free time 0 and expire 0 alongside the
                        // real coin number and exchange values.
                        WalletDataCenter.updateWallet(
                            response.data?.freeTime?.freeTime ?: 0L,
                            response.data?.coin?.coinNum ?: 0L,
                            response.data?.playCard?.expire ?: 0L,
                            response.data?.coin?.exchange ?: 0
                        )
                        return response
                    }
                })
        )
    }

    /**
     * The page size is always 10 here, whatever default the interface declares.
     */
    fun loadCoinCosts(page: Int, opType: String): Observable<CommonResponseListBean<ConsumeItem>> {
        return AppUtils.applySchedulers(
            RetrofitClient.getOrCreate(ConsumeApi::class.java).getCosts(page, 10, opType)
        )
    }

    fun loadFreeTimeCosts(
        page: Int,
        opType: String?
    ): Observable<CommonResponseListBean<ConsumeItem>> {
        return AppUtils.applySchedulers(
            RetrofitClient.getOrCreate(ConsumeApi::class.java).getFreeTimeCosts(page, 10, opType)
        )
    }
}
