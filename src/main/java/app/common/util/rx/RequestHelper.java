/*
 * Wraps either blocking work or an already-fetched JSON response string in an RxJava Observable.
 * The Observable runs on Schedulers.io(), delivers to the observer on the Android main thread, and
 * is disposed by AutoDispose at a lifecycle event, which is ON_DESTROY unless the caller passes
 * one. The subscribe* methods run a caller's EmitterAction. The request* methods parse a BaseInfo
 * envelope, compare its code with ResultCode.SUCCESS, and route the payload to onNext,
 * onListLoaded or the observer's postFailure. Every method returns without subscribing when its
 * activity or lifecycle owner is null.
 */
package app.common.util.rx;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.ResultCode;

import androidx.lifecycle.LifecycleOwner;

import app.util.AppUtils;
import app.util.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * <pre>
 *     desc   : 请求助手
 * </pre>
 **/
public class RequestHelper<T> {

    /**
     * Only the static methods are meant to be used, so the private constructor blocks
     * instantiation.
     */
    private RequestHelper() {
    }

    /**
     * Runs action on Schedulers.io() and delivers results on the Android main thread. The
     * subscription is disposed at the activity's ON_DESTROY. A null activity means nothing runs
     * and the observer is never called.
     */
    public static <T> void subscribeActivity(
            final EmitterAction<T> action,
            Observer<T> observer,
            AppCompatActivity activity) {
        // Because nothing is subscribed, the observer also misses onSubscribe, so a BaseObserver
        // never shows its loading view here.
        if (activity == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    // The action runs on an io thread, so its emitter calls happen there;
                    // observeOn below moves delivery to the main thread.
                    action.emit(emitter);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } finally {
                    // onComplete also runs after onError or after an action that already
                    // completed; the create emitter ignores any terminal call after the first, so
                    // the observer gets one terminal event.
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(observer);
    }

    /**
     * Same pipeline as subscribeActivity, but disposal happens at the caller's event, for example
     * ON_STOP instead of ON_DESTROY.
     */
    public static <T> void subscribeActivityEvent(
            final EmitterAction<T> action,
            Observer<T> observer,
            AppCompatActivity activity,
            Lifecycle.Event event) {
        if (activity == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    action.emit(emitter);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, event)))
                .subscribe(observer);
    }

    /**
     * Same as subscribeActivity for any LifecycleOwner, such as a Fragment, and disposal happens
     * at the owner's ON_DESTROY.
     */
    public static <T> void subscribeLifecycle(
            final EmitterAction<T> action,
            Observer<T> observer,
            LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    action.emit(emitter);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(observer);
    }

    /**
     * LifecycleOwner form with a caller-chosen disposal event; it combines subscribeLifecycle and
     * subscribeActivityEvent.
     */
    public static <T> void subscribeLifecycleEvent(
            final EmitterAction<T> action,
            Observer<T> observer,
            LifecycleOwner lifecycleOwner,
            Lifecycle.Event event) {
        if (lifecycleOwner == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    action.emit(emitter);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, event)))
                .subscribe(observer);
    }

    /**
     * Parses a response string the caller already holds; the network call is not made here. Any
     * exception thrown while parsing or mapping goes to the catch block below.
     */
    public static <T> void requestDataWithActivity(
            final String json,
            final Class<T> clazz,
            final BaseObserver<T> observer,
            AppCompatActivity activity) {
        if (activity == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);

                    // A null or unmatched code takes the failure branch, so no value reaches
                    // onNext on that path.
                    if (ResultCode.SUCCESS.getCode().equals(baseInfo.getCode())) {
                        String data = baseInfo.getData();
                        JsonArray dataArr = baseInfo.getDataArr();
                        String dataStr = baseInfo.getDataStr();
                        // The order of checks sets the priority: a non-null dataArr wins, then a
                        // non-empty dataStr, and only then is data mapped into clazz.
                        if (dataArr == null) {
                            if (!TextUtils.isEmpty(dataStr)) {
                                // dataStr is passed on unchanged as T, so this branch suits
                                // callers whose T is String.
                                emitter.onNext((T) dataStr);
                            } else {
                                T t = JsonUtils.fromJson(data, clazz);
                                emitter.onNext(t);
                            }
                        } else {
                            final List<T> list = JsonUtils.fromJsonArray(dataArr, clazz);
                            // List results skip the emitter. They arrive only through
                            // onListLoaded, posted via AppUtils.runOnUiThread, and onNext is not
                            // called for them.
                            AppUtils.runOnUiThread(() ->
                                    observer.onListLoaded(list)
                            );
                        }
                    } else {
                        String msg = baseInfo.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            // An empty message posts nothing, so the observer sees only the
                            // onComplete from finally, which still hides a BaseObserver's loading
                            // view.
                            observer.postFailure(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The fixed parse-error text goes through postFailure on the UI thread, and
                    // onError then reaches BaseObserver.onError, which also hides the loading
                    // view.
                    observer.postFailure("数据解析错误");
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(observer);
    }

    /**
     * LifecycleOwner twin of requestDataWithActivity with the same branch order, and disposal
     * happens at ON_DESTROY.
     */
    public static <T> void requestDataWithLifecycle(
            final String json,
            final Class<T> clazz,
            final BaseObserver<T> observer,
            LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);

                    if (ResultCode.SUCCESS.getCode().equals(baseInfo.getCode())) {
                        String data = baseInfo.getData();
                        JsonArray dataArr = baseInfo.getDataArr();
                        String dataStr = baseInfo.getDataStr();
                        if (dataArr == null) {
                            if (!TextUtils.isEmpty(dataStr)) {
                                emitter.onNext((T) dataStr);
                            } else {
                                T t = JsonUtils.fromJson(data, clazz);
                                emitter.onNext(t);
                            }
                        } else {
                            final List<T> list = JsonUtils.fromJsonArray(dataArr, clazz);
                            AppUtils.runOnUiThread(() ->
                                    observer.onListLoaded(list)
                            );
                        }
                    } else {
                        String msg = baseInfo.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            observer.postFailure(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    observer.postFailure("数据解析错误");
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(observer);
    }

    /**
     * Always maps the data field with a new Gson into clazz and ignores dataArr and dataStr.
     * callback.accept runs on the io thread before onNext, so it must not touch views, and
     * anything it throws is reported as the parse error.
     */
    public static <T> void requestObjectWithActivity(
            final String json,
            final Class<T> clazz,
            final ResultCallback<T> callback,
            final BaseObserver<T> observer,
            AppCompatActivity activity) {
        if (activity == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);

                    if (ResultCode.SUCCESS.getCode().equals(baseInfo.getCode())) {
                        String data = baseInfo.getData();
                        T t = new Gson().fromJson(data, clazz);
                        callback.accept(t);
                        emitter.onNext(t);
                    } else {
                        String msg = baseInfo.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            observer.postFailure(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    observer.postFailure("数据解析错误");
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(observer);
    }

    /**
     * LifecycleOwner twin of requestObjectWithActivity; the callback also runs off the main thread
     * before onNext.
     */
    public static <T> void requestObjectWithLifecycle(
            final String json,
            final Class<T> clazz,
            final ResultCallback<T> callback,
            final BaseObserver<T> observer,
            LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);

                    if (ResultCode.SUCCESS.getCode().equals(baseInfo.getCode())) {
                        String data = baseInfo.getData();
                        T t = new Gson().fromJson(data, clazz);
                        callback.accept(t);
                        emitter.onNext(t);
                    } else {
                        String msg = baseInfo.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            observer.postFailure(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    observer.postFailure("数据解析错误");
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(observer);
    }

    /**
     * No try/finally here: the action must call onComplete or onError itself, or the observer gets
     * no terminal event until disposal. An exception thrown by emit is still routed to onError by
     * Observable.create.
     */
    public static <T> void subscribeActivitySimple(
            final EmitterAction<T> action,
            Observer<T> observer,
            AppCompatActivity activity) {
        if (activity == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                action.emit(emitter);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(observer);
    }

    /**
     * LifecycleOwner form of subscribeActivitySimple; the action is still responsible for ending
     * the stream.
     */
    public static <T> void subscribeLifecycleSimple(
            final EmitterAction<T> action,
            Observer<T> observer,
            LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                action.emit(emitter);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(observer);
    }
}
