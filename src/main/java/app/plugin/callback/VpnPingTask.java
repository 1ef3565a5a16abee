/*
 * Prepares a connection for one region in the background. It stops any active connection and waits
 * briefly for notifyDisconnected, pings every node of the region in parallel, picks the lowest
 * combined delay and requests temporary credentials for that node. Progress strings go to the
 * listener and the log, and the outcome reaches onResult or onError on the main thread. The
 * parallel pings write pingResults and count down pingLatch, which doInBackground waits on. reset
 * must run before execution so that the latch matches the node count.
 */
package app.plugin.callback;

import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.Pair;

import app.util.ThreadUtils;
import app.ping.PingRequestBuilder;
import app.ping.PingStats;

import vpn.client.core.log.VpnLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class VpnPingTask extends AsyncTask<Void,String,VpnReadyResult> {
    public TaskListener<String, VpnReadyResult> callback;
    public VpnRegion region;
    // Written by the parallel pings.
    public Map<VpnNode,Long> pingResults = new ConcurrentHashMap<>();
    /**
     * Counted down once per node whatever the ping outcome, so await returns only after every node
     * has finished. A latch cannot be reused, hence reset creates a new one.
     */
    public CountDownLatch pingLatch;
    public VpnReadyResult result;
    /**
     * Opened by notifyDisconnected; doInBackground blocks on it for at most 1000 ms after stopping
     * a connection.
     */
    public final ConditionVariable disconnectSignal = new ConditionVariable();

    public VpnPingTask(VpnRegion vpnRegion, TaskListener<String, VpnReadyResult> callback){
        this.region = vpnRegion;
        this.callback = callback;
        reset();
    }

    /**
     * Ranks nodes by measured ping plus the node's own delay, truncated to long. For example, ping
     * 21 ms with delay 15.5 gives 36, which beats ping 10 ms with delay 30 at 40. Returns null
     * when no node answered.
     */
    private Pair<VpnNode,Long> pickBestNode(){
        Pair<VpnNode,Long> best = null;
        for(Map.Entry<VpnNode,Long> e : pingResults.entrySet()){
           VpnNode node = e.getKey();
           Long delay = e.getValue();
           if(delay > 0){
               if(best == null){
                   best = new Pair<VpnNode, Long>(node, (long)(delay +node.delay));
               }else{
                   long newDelay = (long)(delay +node.delay);
                   if(newDelay < best.second){
                       best = new Pair<>(node,newDelay);
                   }
               }
           }
        }
        return best;
    }

    @Override
    public VpnReadyResult doInBackground(Void... voids) {
        result = new VpnReadyResult();
        try {

            if(VpnManager.getInstance().isConnected()){
                VpnManager.getInstance().stopAcceleration();
                VpnLog.info("change node, waiting disconnected...");
                long t1 = System.currentTimeMillis();
                 // Goes on after the timeout even if no disconnect notice came.
                 disconnectSignal.block(1000);
                VpnLog.info("change node, disconnected cost :" + (System.currentTimeMillis() - t1));
            }

            pingResults.clear();
            publishProgress("开始检测ping");
            long pingStartTime = System.currentTimeMillis();
            for(VpnNode node : region.nodes){
                pingNode(node);
            }
            pingLatch.await();
            long pingEndTime = System.currentTimeMillis();
            VpnLog.info("ping cost:" + (pingEndTime - pingStartTime));
            //ping 完毕
            publishProgress("检测ping结束");
            Pair<VpnNode,Long> bestNode = pickBestNode();
            publishProgress("获取到最佳节点");
            // Fallback when no ping succeeded: choose the node with the smallest declared delay
            // below 999.
            if(bestNode == null){
                VpnLog.info("ping所有ip失败，无法获取到最佳节点，直接选择delay最小的节点连接");
                float delay = 999;
                VpnNode n = null;
                for(VpnNode node : region.nodes){
                    if(node.delay < delay){
                        delay = node.delay;
                        n = node;
                    }
                }
                bestNode = new Pair <VpnNode,Long>(n,(long)delay);
            }
            VpnLog.info("获取到的最佳节点为:" + bestNode);

            publishProgress("开始获取临时授权");
            // Blocking call; an HttpException is caught below and reported as
            // VpnException.UNKNOWN.
            Pair<String, String> authResult = VpnApi.requestAuth(bestNode.first.ip);
            publishProgress("获取临时授权成功");

            // Empty strings come from missing temp_id or tem_key keys and produce GET_AUTH_ERROR
            // instead of a result.
            if(TextUtils.isEmpty(authResult.first) || TextUtils.isEmpty(authResult.second)){
                result.error = new VpnException(VpnException.GET_AUTH_ERROR);
            }else{
                result.connectNode = bestNode.first;
                result.delay= bestNode.second;
                result.tempId = authResult.first;
                result.tempKey = authResult.second;
            }

        } catch (Exception e) {
            e.printStackTrace();
            result.error = new VpnException(VpnException.UNKNOWN);
        }
        return result;
    }

    /**
     * Does nothing while the task is running, because the background work holds the current latch
     * and result.
     */
    public void reset() {
        if (this.getStatus() == Status.RUNNING) {
            return;
        }
        pingLatch = new CountDownLatch(region.nodes.size());
        result = new VpnReadyResult();
    }

    private void pingNode(VpnNode node){
        ThreadUtils.runInBackground(()->{
            try{
                // Three probes with a 1000 ms timeout. Only a positive minimum time is recorded,
                // so unreachable nodes never enter pickBestNode; an answer under 1 ms counts as 1.
                PingStats stats = PingRequestBuilder.forAddress(node.ip).setTimeoutMillis(1000).setCount(3).execute();
                publishProgress("ping :" + node.ip + ",delay=" + stats);
                //ping通
                if(stats.getMinTime() > 0){
                    pingResults.put(node,(long)Math.ceil(stats.getMinTime()));
                }
            }catch (Exception e){
                e.printStackTrace();
                VpnLog.info("ping error:" + e.getMessage());
            }finally {
                pingLatch.countDown();
            }
        });
    }

    public void notifyDisconnected(){
        VpnLog.info("notify disconnected");
        disconnectSignal.open();
    }

    @Override
    public void onProgressUpdate(String... values) {
        if(callback != null){
            callback.onProgress(values[0]);
        }
        if(values != null && values.length > 0){
            VpnLog.info(values[0]);
        }
    }

    /**
     * Exactly one listener method fires: onError when an error was set, otherwise onResult.
     */
    @Override
    public void onPostExecute(VpnReadyResult result) {
        if(result.error != null){
            if(callback != null){
                callback.onError(result.error);
            }
        }else{
            if(callback != null){
                callback.onResult(result);
            }
        }
    }


}
