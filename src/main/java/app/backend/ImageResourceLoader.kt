/*
 * Two untyped slots, dependency and delegate, are cast differently by each role this class plays.
 * It forwards data-fetch results to a ChildHolder, encodes bitmap drawables, wraps a
 * FirebaseTokenManager flow with a transforming collector and builds a metadata Factory. The
 * singleton pairs an empty flag map with the BackendRegistry singleton for getFlag.
 * FirebaseTokenManager.onComplete reads these same slots as the activity and the registration
 * listener.
 */
@file:Suppress("UNCHECKED_CAST")

package app.backend

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import com.bumptech.glide.load.data.DataFetcher
import creation.ContextFactory
import di.InstanceProvider
import engine.BitmapHolder
import engine.ChildHolder
import inject.ComponentFactory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import load.ResourceEncoder
import load.TransformationOptions
import metadata.Factory
import model.Holder
import pool.BitmapPool
import storage.BitmapDrawableEncoderInput
import storage.Encoder
import java.io.File
import java.util.HashMap

class ImageResourceLoader() : Flow<Any?>, ComponentFactory, DataFetcher.DataCallback<Any>, ResourceEncoder {

    @JvmField
    var dependency: Any? = null

    @JvmField
    var delegate: Any? = null

    constructor(dependency: Any?, delegate: Any?) : this() {
        this.dependency = dependency
        this.delegate = delegate
    }

    /**
     * Absent flags read as false, for example any flag on the freshly created singleton.
     */
    fun getFlag(flag: Int): Boolean = (delegate as HashMap<Int, Boolean>).getOrDefault(flag, false)

    /**
     * Reports the failure only while the ChildHolder still points at this exact load data, so
     * callbacks from a superseded load are ignored.
     */
    override fun onLoadFailed(e: Exception) {
        val childHolder = delegate as ChildHolder
        val loadData = dependency as Holder
        if (childHolder.loadData === loadData) {
            val callback = childHolder.callback
            val key = childHolder.originalKey
            val fetcher = loadData.fetcher
            callback.onFetchFailed(key, e, fetcher, fetcher.dataSource)
        }
    }

    /**
     * For a still-current load, non-null data from a cacheable source is stored as dataToCache
     * before reschedule(2) is called. Null data or an uncacheable source goes straight to
     * onFetchReady with the source key and the original key.
     */
    override fun onDataReady(result: Any?) {
        val childHolder = delegate as ChildHolder
        val loadData = dependency as Holder
        if (childHolder.loadData === loadData) {
            val active = childHolder.helper.cacheStrategy
            if (result != null && active.isDataCacheable(loadData.fetcher.dataSource)) {
                childHolder.dataToCache = result
                childHolder.callback.reschedule(2)
            } else {
                val callback = childHolder.callback
                val key = loadData.sourceKey
                val fetcher = loadData.fetcher
                callback.onFetchReady(key, result, fetcher, fetcher.dataSource, childHolder.originalKey)
            }
        }
    }

    /**
     * Unwraps the bitmap from the holder's BitmapDrawable and returns whatever the Encoder in
     * delegate reports, pairing the bitmap with the BitmapPool held in dependency.
     */
    override fun encode(
        data: Any?,
        file: File,
        options: TransformationOptions
    ): Boolean {
        val holder = data as BitmapHolder
        val bitmapDrawable = holder.get() as BitmapDrawable
        val bitmap = bitmapDrawable.bitmap
        return (delegate as Encoder).encode(
            BitmapDrawableEncoderInput(
                bitmap,
                dependency as BitmapPool
            ), file, options)
    }

    /**
     * Returns 2 whatever the options.
     */
    override fun getEncodeStrategy(options: TransformationOptions): Int = 2

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // A fresh ObjectRef per collection gives the TransformingCollector a mutable cell that
        // lasts across that run's emissions without leaking into other collections.
        val ref = kotlin.jvm.internal.Ref.ObjectRef<Any?>()
        (dependency as FirebaseTokenManager).collect(
            TransformingCollector(ref, collector, delegate as Function2<Any?, Any?, Any?>)
        )
    }

    /**
     * Builds a new Factory on each call from the Context value of one InstanceProvider and a
     * ContextFactory fetched from the other.
     */
    override fun get(): Any {
        return Factory(
            (dependency as InstanceProvider).value as Context,
            (delegate as InstanceProvider).get() as ContextFactory
        )
    }

    companion object {
        @JvmField
        var instance: ImageResourceLoader? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ImageResourceLoader {
            if (instance == null) {
                val loader = ImageResourceLoader()
                loader.delegate = HashMap<Any?, Any?>()
                loader.dependency = BackendRegistry.getInstance(context)
                instance = loader
            }
            return instance!!
        }
    }
}
