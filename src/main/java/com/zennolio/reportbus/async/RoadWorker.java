/*
 * Runs one background looper thread that takes report, push and heartbeat requests as Handler
 * messages and turns them into tasks. Callers enqueue through deliverMessage, which drops
 * everything until the Inspector reports initialization. handleMessage then hands immediate
 * reports, interval reports and push data to NosExecutor, while each heartbeat runs inline on this
 * thread and queues the next one after the session period. Interval reports can be buffered in a
 * shared queue and flushed as one task after the driver's memory cache time. Heartbeat replies
 * come back through onHeartArrived, which sets the time used to decide when the session token is
 * renewed.
 */
package com.zennolio.reportbus.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;

import com.zennolio.reportbus.ActionParam;
import com.zennolio.reportbus.BusDriver;
import com.zennolio.reportbus.Inspector;
import com.zennolio.reportbus.ReportBus;
import com.zennolio.reportbus.async.observer.IReportObserver;
import com.zennolio.reportbus.async.task.OnLineTask;
import com.zennolio.reportbus.async.task.PullTask;
import com.zennolio.reportbus.async.task.PushTask;
import com.zennolio.reportbus.async.task.SoleTask;
import com.zennolio.reportbus.util.Logger;
import com.zennolio.reportbus.util.MilitaryBox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker thread that dispatches report, push and heartbeat messages to the executor.
 * It cannot be quit once started.
 * */
public final class RoadWorker extends HandlerThread implements Handler.Callback, IReportObserver
{

    /**
     * Source of the settings handleMessage reads: whether to skip memory caching and sessions, the
     * cache delay and the heartbeat period in milliseconds.
     */
    private BusDriver driver;
    /**
     * Handler bound to this thread's looper; null until prepareWorker first runs, and every
     * scheduled message goes through it.
     */
    private Handler worker;
    /**
     * Interval reports waiting for the next MSG_INTERVAL_CACHE flush; the queue itself is handed
     * to PullTask.
     */
    private final ConcurrentLinkedQueue<HashMap<String, String>> passengers;
    /**
     * Counter shared with every task created here.
     */
    private final AtomicInteger overloadNumbers;
    /**
     * heart state token
     * */
    private String heartToken;
    /**
     * Last time after heart arrived.
     * */
    private long lastHeartTime;
    /**
     * on-line start time stamp.
     * */
    private String onLineTime;

    /**
     * Unusable; only the BusDriver constructor builds a worker.
     */
    private RoadWorker()
    {
        super("RoadWorker");
        throw new RuntimeException("no more RoadWorker's constructor!");
    }

    public RoadWorker(BusDriver driver)
    {
        super("RoadWorker");
        this.driver = driver;
        this.passengers = new ConcurrentLinkedQueue<>();
        this.overloadNumbers = new AtomicInteger(0);
    }

    /**
     * True while a MSG_INTERVAL_CACHE flush is pending; read and written only inside handleMessage
     * on this thread.
     */
    private boolean onMemoryCache = false;

    @Override
    protected void onLooperPrepared()
    {
        super.onLooperPrepared();
        // Builds the handler as soon as the looper exists, so the first push is scheduled even if
        // no message is ever delivered.
        prepareWorker();
        Logger.d("RoadWorker onLooperPrepared!");
    }

    /**
     * Made by the looper or by the first message delivered right after start(), whichever comes first.
     * */
    private synchronized Handler prepareWorker()
    {
        // Being synchronized lets the looper thread and a calling thread agree on one handler, so
        // the initial delayed MSG_PUSH is queued only once; from another thread getLooper waits
        // until the looper is ready.
        if (worker == null)
        {
            worker = new Handler(getLooper(), this);
            //first push after 10 seconds.
            worker.sendEmptyMessageDelayed(RenderHorn.MSG_PUSH, TimeUnit.SECONDS.toMillis(10));
        }
        return worker;
    }

    @Override
    public boolean quit()
    {
        // Returning false without calling super leaves the looper running.
        return false;
    }

    @Override
    public boolean quitSafely()
    {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // Each immediate report becomes its own SoleTask; a null payload is ignored.
            case RenderHorn.MSG_RIGHT_NOW:
                //disposable task,no matter on-line or off-line cases.
                Logger.d("MSG_RIGHT_NOW :" + ActionParam.Value.getCurrentTime());
                if (msg.obj == null) break;
                NosExecutor.getNOSExecutor().execute(new SoleTask(overloadNumbers, (HashMap<String, String>) msg.obj));
                break;
            // With memory caching on, the first interval report of a batch schedules one flush
            // after getMemoryCacheTime and sets onMemoryCache, and later ones only join
            // passengers; e.g. reports arriving at 0, 1000 and 2000 ms with a cache time of 5000
            // all leave in the flush at 5000 ms.
            case RenderHorn.MSG_INTERVAL:
                //just in normal cases.
                if (msg.obj == null)
                {
                    break;
                }
                Logger.d("MSG_INTERVAL :" + ActionParam.Value.getCurrentTime());
                //bus無需記憶緩存处理,直接发送请求关闭memory机制.
                if (driver.skipMemoryCache())
                    NosExecutor.getNOSExecutor().execute(new PullTask(overloadNumbers, (HashMap<String, String>) msg.obj));
                else
                {
                    //应用开启内存缓存
                    passengers.offer((HashMap<String, String>) msg.obj);
                    //only one flush is scheduled per batch
                    if (!onMemoryCache)
                    {
                        //开始等待一批数据缓存.Memory Caching.
                        worker.sendEmptyMessageDelayed(RenderHorn.MSG_INTERVAL_CACHE, driver.getMemoryCacheTime());
                    }
                    //锁住只执行loops队列声明
                    onMemoryCache = true;
                }
                break;
            case RenderHorn.MSG_INTERVAL_CACHE:
                Logger.d("MSG_INTERVAL_CACHE :" + ActionParam.Value.getCurrentTime());
                // Hands over the shared queue and clears the flag, so the next interval report
                // starts a new batch.
                NosExecutor.getNOSExecutor().execute(new PullTask(overloadNumbers, this.passengers));
                onMemoryCache = false;
                break;
            case RenderHorn.MSG_PUSH:
                //push must be scheduled, removing if end task.
                Logger.d("MSG_PUSH :" + ActionParam.Value.getCurrentTime());
                // Sends the current game params once; this case never reschedules itself, so every
                // MSG_PUSH after the first comes from deliverMessage.
                if ((ReportBus.getGameParam() != null) && ReportBus.getGameParam().getGameParams() != null)
                    NosExecutor.getNOSExecutor().execute(new PushTask(overloadNumbers, ReportBus.getGameParam().getGameParams()));
                break;
            case RenderHorn.MSG_ONLINE:
                if (ReportBus.getGameParam() != null)
                {
                    final HashMap<String, String> gameParams = ReportBus.getGameParam().getGameParams();
                    if (gameParams != null)
                    {
                        // The next heartbeat is queued before the skipSession check and with a
                        // null payload, so the chain keeps ticking even while sessions are
                        // skipped, and later beats build their params from the game params.
                        final Message m = Message.obtain();
                        m.what = RenderHorn.MSG_ONLINE;
                        //schedule the next heartbeat.
                        worker.sendMessageDelayed(m, driver.getSessionTime());

                        if (!driver.skipSession())
                        {
                            final HashMap<String, String> onLineParams;
                            // Later beats clone the game params; HashMap.clone is shallow, so the
                            // puts below do not touch the shared map, while a payload from
                            // deliverMessage is changed in place.
                            if (msg.obj == null)
                                onLineParams = (HashMap<String, String>) gameParams.clone();
                            else
                                onLineParams = (HashMap<String, String>) msg.obj;

                            // This local shadows the onLineTime field: hTime gets this beat's time
                            // while sTime keeps the field value set by getHeartToken.
                            long onLineTime = ActionParam.Value.getCurrentTime();
                            // The token is rebuilt when none exists or when the last successful
                            // heartbeat is more than 300 getCurrentTime units older than now; a
                            // lastHeartTime of 0, meaning no success yet, never triggers renewal.
                            Logger.d("MSG_ONLINE :" + onLineTime);
                            //creating on-line request url
                            //首次或心跳超时后重新生成会话token.
                            if (heartToken == null || (lastHeartTime != 0 && (onLineTime - lastHeartTime > 300)))
                                heartToken = getHeartToken(onLineParams);

                            // hSec is the session period in whole seconds, e.g. 60000 ms gives 60;
                            // OnLineTask then runs on this thread, so queued messages wait until
                            // it returns.
                            onLineParams.put("hToken", heartToken);
                            onLineParams.put("sTime", this.onLineTime);
                            onLineParams.put("hTime", String.valueOf(onLineTime));
                            //seconds,unit is second.
                            onLineParams.put("hSec", String.valueOf(driver.getSessionTime() / 1000));
                            //after creating request url，just run this request task!
                            new OnLineTask(onLineParams, this, onLineTime).run();
                        }
                        break;
                    }
                }
                // Reached when game params are missing; no next heartbeat is queued, so the chain
                // stops until MSG_ONLINE is delivered again.
                Logger.e("MSG_ONLINE : GameParams are null");
                break;
            case RenderHorn.MSG_OFFLINE:
                // Clearing the token makes the next MSG_ONLINE start a fresh session, and removing
                // pending MSG_ONLINE messages ends the self-rescheduling chain.
                heartToken = null;
                ReportBus.setUserUniqueId(null, null);
                Logger.i("heart stop!");
                worker.removeMessages(RenderHorn.MSG_ONLINE);
                break;
        }
        return true;
    }

    @Override
    public void onDataArrived(String result)
    {

    }

    @Override
    public void onHeartArrived(String result)
    {
        try
        {
            // Only a reply whose http_code is 200 and ret is 1 counts as a live heartbeat; optInt
            // gives 0 for missing keys, so those fail too, and unparsable text leaves
            // lastHeartTime unchanged.
            JSONObject object = new JSONObject(result);
            if (object.optInt("http_code") == 200 && object.optInt("ret") == 1)
                lastHeartTime = ActionParam.Value.getCurrentTime();
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    //**************************client's invoke starts ↓*******************************

    private boolean removeRoadHandler(int messageType)
    {
        // Returning false before initialization makes both deliverMessage overloads drop the
        // message.
        if (!Inspector.getInspector().isIsInitialized())
        {
            Logger.i("it's not Initialized!");
            return false;
        }
        switch (messageType)
        {
            // Push and heartbeat each keep a single pending chain: queued messages of the same
            // type are removed before the new one goes in, so delivering MSG_ONLINE twice leaves
            // one heartbeat loop, while other types stack up.
            case RenderHorn.MSG_PUSH:
            case RenderHorn.MSG_ONLINE:
                if (worker != null)
                    worker.removeMessages(messageType);
                break;
        }
        return true;
    }

    public void deliverMessage(@RenderHorn int messageType, HashMap<String, String> params)
    {
        if (!removeRoadHandler(messageType) || prepareWorker() == null)
            return;
        // Obtaining the message with the handler as target lets sendToTarget enqueue it at once.
        Message m = Message.obtain(worker);
        m.what = messageType;
        m.obj = params;
        m.sendToTarget();
    }

    public void deliverMessage(@RenderHorn int messageType, long delayedTime, HashMap<String, String> params)
    {
        if (!removeRoadHandler(messageType) || prepareWorker() == null)
            return;
        Message m = Message.obtain();
        m.what = messageType;
        m.obj = params;
        // delayedTime is in milliseconds, as sendMessageDelayed expects.
        worker.sendMessageDelayed(m, delayedTime);
    }

    public void removePushMessage()
    {
        if (worker != null)
            worker.removeMessages(RenderHorn.MSG_PUSH);
    }
    //**************************client's invoke ends ↑*******************************

    /**
     * Resets the on-line start time and builds the session token from it.
     * */
    private String getHeartToken(@NonNull HashMap<String, String> onLineParams)
    {
        // Each new token also resets sTime; a missing map key joins the string as the text null.
        this.onLineTime = String.valueOf(ActionParam.Value.getCurrentTime());
        return MilitaryBox.getMD5String(onLineParams.get("uuid")
                + onLineParams.get("oaid")
                + onLineParams.get("user_id")
                + this.onLineTime);
    }

    /**
     * CLASS retention keeps this out of runtime reflection; it marks int parameters that must be
     * one of these codes, which also serve as Message.what values.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface RenderHorn
    {

        int MSG_RIGHT_NOW = 0x100;
        int MSG_INTERVAL = 0x101;
        int MSG_INTERVAL_CACHE = 0x102;//cache batch by batch.
        int MSG_PUSH = 0x103;
        int MSG_ONLINE = 0x104;
        int MSG_OFFLINE = 0x105;
    }
}
