/*
 * Adapts IKEv2 to the shared VpnProtocol interface by passing each call to one of two objects
 * created in init. IkeV2Manager runs the tunnel and tracks its status. Ikev2Configuration stores
 * the configuration and its connected flag. getInstance returns one lazily created shared
 * instance. init(Context) must run first, because most methods dereference manager or config
 * directly and would throw NullPointerException while they are null.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2;

import android.content.Context;
import android.net.VpnService;

import protocol.VpnProtocol;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnThreadListener;

public class Ikev2VpnProtocol implements VpnProtocol {

    public static final String protocolName = "e";
    public static Ikev2VpnProtocol instance = null;

    public IkeV2Manager manager;

    public Ikev2Configuration config;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized Ikev2VpnProtocol getInstance() {
        if (instance == null) {
            instance = new Ikev2VpnProtocol();
        }
        return instance;
    }

    @Override
    public void freeze()  {
        manager.updateCurrentStatus(new VpnStatus(11));
    }

    @Override
    public void setVpnStatusChangedListener(VpnStatusChangedListener listener) {
        manager.setVpnStatusChangedListener(listener);
    }

    @Override
    public void unfreeze() {
        // Moves to status 1 only while the current code is still the 11 set by freeze, so an
        // unfreeze after any other status change leaves the status untouched.
        if (manager.getCurrentStatus().getStatusCode() == 11) {
            manager.updateCurrentStatus(new VpnStatus(1));
        }
    }

    @Override
    public void setOpenVpnThreadListener(OpenVpnThreadListener threadListener) {
        // nothing
    }

    @Override
    public void connect() throws KSException {
        config.connect();
    }

    @Override
    public void clearConfiguration() {
       config.clearConfiguration();
    }

    @Override
    public String getLastIp()  {
        // Unlike the other manager calls, this returns null before init instead of throwing.
        return manager == null ? null : manager.getLastIp();
    }

    @Override
    public void onNetworkChanged(boolean active) {
        new StringBuilder().append("Network changed received. Disconnected = ").append(String.valueOf(active));

        // The change is passed on only while a configuration exists and is marked connected;
        // isVpnEnabled turns a missing configuration into false.
        if (isVpnEnabled()) {
            manager.notifyNetworkChanged(active);
        }
    }

    @Override
    public String getServerAddress()  {
        // Returns null, after printing the stack trace, when no configuration is stored (the
        // NullPointerException) or when reading it fails.
        try {
            return config.getConfiguration().getServerAddress();
        } catch (KSException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setConfiguration(VpnConfiguration vpnConfiguration) throws KSException {
        // Rejects with code -998 unless the proto config says IKEV2 and an IKEv2 configuration is
        // present; a null proto config throws NullPointerException here instead.
        if (vpnConfiguration.getVpnuProtoConfig().getProtocolType() == VPNUProtoConfig.ProtocolType.IKEV2 &&
                vpnConfiguration.getIkev2Configuration() != null) {
            config.setConfiguration(vpnConfiguration.getIkev2Configuration());
        } else {
            throw new KSException(new KSDefaultResponse(-998, "Configuration type error"));

        }
    }

    @Override
    public void start(VpnService vpnService) throws KSException {
        if (config.getConfiguration() != null) {
            new StringBuilder().append("Start vpn with ").append(config.getConfiguration());
        }
        // manager.start receives the stored configuration even when it is null; the check above
        // does not guard this call.
        manager.start(vpnService, config.getConfiguration());
    }

    @Override
    public VpnStatus getVpnStatus()  {
        return manager.getCurrentStatus();
    }

    @Override
    public String getServerName()  {
        try {
            return config.getConfiguration().getServerName();
        } catch (KSException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getProtocolName() {
        return protocolName;
    }

    @Override
    public void init(Context context) {
        manager = new IkeV2Manager(context);
        config = new Ikev2Configuration(context);
    }

    @Override
    public boolean isVpnEnabled() {
        boolean enabled = false;
        try {
            // Short-circuiting skips getConfiguration when nothing is stored, and any exception
            // leaves the result false.
            enabled = config.hasConfiguration() && config.getConfiguration().isConnected();
        } catch (KSException | NullPointerException e) {
            e.printStackTrace();
        }
        return enabled;
    }

    @Override
    public void stop() {
        manager.stop();
    }

    @Override
    public boolean hasConfiguration() {
        return config.hasConfiguration();
    }

    @Override
    public void disconnect() throws KSException {
        config.disconnect();
    }

    @Override
    public boolean supportsProtocol(VPNUProtoConfig.ProtocolType protocolType) {
        return protocolType == VPNUProtoConfig.ProtocolType.IKEV2;
    }
}
