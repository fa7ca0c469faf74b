/*
 * A process-wide event bus that feeds every posted object into one serialized PublishProcessor.
 * Subscribers read all events or filter them by class, and they only get events posted after they
 * subscribe.
 */
package app.rxbus

import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

object RxBus {

    private val bus: FlowableProcessor<Any> = PublishProcessor.create<Any>().toSerialized()

    fun hasSubscribers(): Boolean {
        return bus.hasSubscribers()
    }

    fun post(obj: Any) {
        bus.onNext(obj)
    }

    fun toObservable(): Flowable<Any> {
        return bus
    }

    fun <T> ofType(tClass: Class<T>): Flowable<T> {
        return bus.ofType(tClass)
    }
}
