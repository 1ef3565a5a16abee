/*
 * A test screen for the VPN plugin fetches regions, lists every node as a button, and connects to
 * a tapped node. A connection runs in three steps: authorize the node's IP for temporary
 * credentials, obtain VPN permission if the system asks for it, then start the VPN. The activity
 * registers itself as a PluginEventListener with VpnManager in onCreate and removes itself in
 * onDestroy. Each plugin event appends a line to logBuilder and redraws the status text. The node
 * and credentials that connect and its callback store are read later by connectVpn, which may run
 * only after the permission screen returns.
 */
package com.talrobex.gallara.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;
import app.plugin.callback.PluginEventListener;
import app.plugin.callback.VpnApi;
import app.plugin.callback.VpnManager;
import app.plugin.callback.VpnNode;
import app.plugin.callback.VpnRegion;
import app.remoteconfig.ResultCallback;
import app.util.AppContext;
import app.util2.ToastUtils;

import com.talrobex.gallara.R;

import java.util.ArrayList;
import java.util.List;

import vpn.client.core.ConnectConfig;

public class VpnTestActivity extends AppCompatActivity implements PluginEventListener {
    public TextView statusView;
    public VpnNode selectedNode;
    /**
     * Holds every status line shown in statusView; connect replaces it with a new builder, so the
     * display covers only the latest attempt.
     */
    public StringBuilder logBuilder = new StringBuilder();
    public Pair<String, String> credentials;
    public RecyclerView vpnListView;
    /**
     * Set by connect and cleared by a 5-second timer, not by the connection outcome, so it only
     * blocks repeated taps inside that window.
     */
    public boolean connecting = false;

    @Override
    public void onStatusMessage(String message) {
        logBuilder.append(message);
        logBuilder.append("\n");
        refreshStatus();
    }

    @Override
    public void onConnectFailed(String message) {
        logBuilder.append("连接失败:" + message);
        logBuilder.append("\n");
        refreshStatus();
    }

    @Override
    public void onDisconnected() {
        logBuilder.append("连接断开");
        logBuilder.append("\n");
        refreshStatus();
    }

    /**
     * A reset event leaves the log and the display unchanged.
     */
    @Override
    public void onStateReset() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("onActivityResult(" + requestCode+ "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used in prepareVpn; only a granted result continues to
        // connectVpn, and a denial adds nothing to the log.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            connectVpn();
        }
    }

    @Override
    public void onStatusChanged(VpnRegion region) {
        logBuilder.append("连接成功");
        logBuilder.append("\n");
        refreshStatus();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_test);
        statusView = findViewById(R.id.tv_status);
        findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.btn_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VpnManager.getInstance().pauseVpn(VpnTestActivity.this);
            }
        });
        findViewById(R.id.btn_resume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VpnManager.getInstance().resumeVpn(VpnTestActivity.this);
            }
        });
        findViewById(R.id.btn_disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VpnManager.getInstance().stopAcceleration();
            }
        });
        findViewById(R.id.btn_nodes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nodes are fetched only on demand; a failure appends the exception message to the
                // log instead of changing the list.
                VpnApi.fetchNodes(new ResultCallback<ArrayList<VpnRegion>>() {
                    @Override
                    public void onSuccess(ArrayList<VpnRegion> vpnRegions) {
                        showNodes(vpnRegions);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        logBuilder.append("获取节点失败:" + e.getMessage());
                        logBuilder.append("\n");
                        refreshStatus();
                    }
                });
            }
        });
        vpnListView = findViewById(R.id.rv_vpn_list);
        // Registering here pairs with removeListener in onDestroy, which stops events from
        // reaching a destroyed activity.
        VpnManager.getInstance().addListener(this);
    }

    public void showNodes(ArrayList<VpnRegion> regions) {
        // Every successful fetch installs a new layout manager and adapter, replacing the previous
        // list entirely.
        vpnListView.setLayoutManager(new LinearLayoutManager(this));
        vpnListView.setAdapter(new NodeAdapter(regions));
    }

    @Override
    public void onDestroy() {
        VpnManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    public void refreshStatus() {
        statusView.setText(logBuilder.toString());
    }

    /**
     * Sets the guard and starts its timer, stores the node, clears the log, then requests
     * temporary credentials for the node's IP. On valid credentials it continues to prepareVpn;
     * any other outcome only logs.
     */
    public void connect(VpnNode node) {
        if (connecting) {
            ToastUtils.showToast("正在连接中，请稍后");
            return;
        }
        connecting = true;
        // A no-argument Handler uses the calling thread's looper, which here is the main thread
        // because connect runs from a click. After 5000 ms it clears the flag even if
        // authorization is still pending.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connecting = false;
            }
        }, 5 * 1000);
        selectedNode = node;
        logBuilder = new StringBuilder();
        logBuilder.append("获取临时vpn密码");
        logBuilder.append("\n");
        refreshStatus();
        VpnApi.authorizeNode(selectedNode.ip, new ResultCallback<Pair<String, String>>() {
            @Override
            public void onSuccess(Pair<String, String> vpnAccountPair) {
                // An empty user or key is treated as a failure, so no connection is attempted and
                // credentials keep whatever value they had before.
                if (TextUtils.isEmpty(vpnAccountPair.first) || TextUtils.isEmpty(vpnAccountPair.second)) {
                    logBuilder.append("获取临时vpn密码为空，检查是否是vip");
                    logBuilder.append("\n");
                    refreshStatus();
                } else {
                    credentials = vpnAccountPair;
                    logBuilder.append("获取临时vpn密码成功，开始连接vpn");
                    logBuilder.append("\n");
                    prepareVpn();
                }
            }

            @Override
            public void onFailure(Exception e) {
                logBuilder.append("获取临时vpn密码失败，检查是否是vip");
                logBuilder.append("\n");
                refreshStatus();
            }
        });
    }

    public void prepareVpn() {
        // A null intent lets the connection start at once; otherwise the returned intent is
        // launched, and onActivityResult resumes with request code 1002.
        Intent intent = VpnManager.getInstance().prepareIntent(this);
        if (intent == null) {
            connectVpn();
        } else {
            startActivityForResult(intent, 1002);
        }
    }

    private void connectVpn() {
        if (selectedNode == null) return;
        ConnectConfig.Builder builder = new ConnectConfig.Builder();
        // The temp id and temp key come from credentials.first and credentials.second, the host is
        // the node's IP, and the name is the app_name string.
        builder.name(AppContext.getContext().getString(R.string.app_name)).tempId(credentials.first).host(selectedNode.ip).channel("54").tempKey(credentials.second);
        logBuilder.append("连接信息：tem_id:" + credentials.first);
        logBuilder.append("\n");
        logBuilder.append("连接信息：tem_key:" + credentials.second);
        logBuilder.append("\n");
        logBuilder.append("连接信息：ip:" + selectedNode.ip);
        logBuilder.append("\n");
        refreshStatus();
        try {
            VpnManager.getInstance().startVpn(this, builder.build());
        } catch (RemoteException e) {

        }
    }

    /**
     * Flattens the regions into one list of nodes, in region order and then node order within each
     * region.
     */
    public class NodeAdapter extends RecyclerView.Adapter {
        public List<VpnRegion> regions;

        public NodeAdapter(List<VpnRegion> regions) {
            this.regions = regions;
        }

        @Override
        public int getItemCount() {
            // Regions with null nodes add nothing; for example, regions with 2 nodes, null and 3
            // nodes give 5 rows.
            int count = 0;
            for (VpnRegion region : regions) {
                if (region.nodes != null) {
                    count += region.nodes.size();
                }
            }
            return count;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Positions run over the nodes of all regions in order
            int pos = 0;
            // Walks every node on each bind and counts flat positions in pos. For regions of 2 and
            // 3 nodes, position 3 matches the second region's node at index 1.
            for (int i = 0; i < regions.size(); i++) {
                VpnRegion region = regions.get(i);
                if (region.nodes != null) {
                    for (int j = 0; j < region.nodes.size(); j++) {
                        if (pos == position) {
                            final VpnNode node = region.nodes.get(j);
                            // The captured final node ties each row's click to the node it shows,
                            // even after the holder is rebound.
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    connect(node);
                                }
                            });
                            ((Button)holder.itemView).setText(region.region + "-" + node.ip + "-delay=" + node.delay);
                        }
                        pos++;
                    }
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a bare Button, which is why onBindViewHolder can cast itemView to
            // Button. The empty anonymous subclass is needed because ViewHolder is abstract.
            Button btn = new Button(VpnTestActivity.this);
            return new RecyclerView.ViewHolder(btn) { };
        }
    }
}
