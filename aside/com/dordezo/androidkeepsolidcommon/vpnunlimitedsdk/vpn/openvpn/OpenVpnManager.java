/*
 * Prepares and stores what an OpenVPN process needs: the config file with a management socket and
 * temp dir, the executable, optional WISE TLS and Wise2 files, and an OpenVpnSession describing
 * them. start writes these files into the app's files directory and caches the session as JSON.
 * getConfiguration reloads that JSON when the field is empty, and treats it as valid only while
 * android.conf exists. connect and disconnect flip the session's disconnected flag and cache it
 * again. fixPorts reruns start with fresh local ports when a Wise2 input port is taken.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import android.content.Context;
import android.os.Build;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.FileStorageHelper;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.transport.wise2.Wise2Configuration;

import session.OpenVpnSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenVpnManager {

    public OpenVpnSession session;
    public Context context;

    public VPNUProtoConfig protoConfig;

    public OpenVpnManager(Context context) {
        this.context = context;
    }

    /**
     * Order matters here. Any existing session is reset first. The config file and executable are
     * in place before the session is built. The session is cached before the Wise2 file is
     * written, so the cache exists even if that write then fails.
     */
    public OpenVpnSession start(OpenVpnConfiguration configuration) throws KSException {
        if (configuration == null) {
            throw new KSException(new KSDefaultResponse(4001, "configuration should not be null!"));
        }

        if (this.session != null) {
            // Clears the preference and android.conf of the earlier session before the new files
            // are written.
            reset();
        }

        String configPath = writeOpenVpnConfig(configuration);
        String executePath = prepareExecutable();
        String nativeLibraryDir = getNativeLibraryDir();
        String managementSocket = getManagementSocketPath();

        // The configuration must carry credentials, or this throws NullPointerException.
        String accessKey = configuration.getCredentials().getAccessKey();
        String secretKey = configuration.getCredentials().getSecretKey();
        String token = configuration.getCredentials().getToken();

        this.protoConfig = configuration.getProtoConfig();

        String wisetlsConfig = null;

        if (protoConfig.getProtocolType() == VPNUProtoConfig.ProtocolType.WISE_TLS) {
            try {
                // The returned text is not used; the session receives the file path instead.
                writeWiseTlsConfig(configuration);
                wisetlsConfig = getWiseTlsConfigPath();
            } catch (KSException e) {
                // Any write error is replaced by code -4001.
                throw new KSException(new KSDefaultResponse(-4001, "WTLS ERROR: Can't write"));
            }
        }

        session = new OpenVpnSession(configPath, executePath, nativeLibraryDir, managementSocket,
                accessKey, secretKey, token, configuration.getProtoConfig().toString(),
                protoConfig.isUseWise2(), wisetlsConfig, configuration.getExtraParams());

        // Plain WISE is flagged separately from Wise2, which the session already received from
        // isUseWise2.
        session.setUseWise(protoConfig.getProtocolType() == VPNUProtoConfig.ProtocolType.WISE);

        cacheConfiguration(session);

        if (protoConfig.isUseWise2()) {
            try {
                writeWise2Config(configuration.getWise2Configuration());
            } catch (IOException e) {
                throw new KSException(new KSDefaultResponse(4001, "W2 ERROR: Can't write"));
            }
        }

        return session;
    }

    public boolean hasConfiguration() {
        boolean hasConfig = false;

        try {
            hasConfig = getConfiguration() != null;
        } catch (KSException e) {
            e.printStackTrace();
        }

        return hasConfig;
    }

    /**
     * When the field is empty, this rebuilds the proto config from the stored session's string and
     * Wise2 flag; it stays null if nothing is stored.
     */
    public VPNUProtoConfig getProtoConfig() throws KSException {
        if (protoConfig == null) {
            OpenVpnSession session = getConfiguration();

            if (session != null) {
                protoConfig = new VPNUProtoConfig(session.getProtoConfigString());
                protoConfig.setUseWise2(session.isUseWise2());
            }
        }

        return this.protoConfig;
    }

    public void connect() throws KSException {
        // Besides checking, hasConfiguration fills the session field through getConfiguration, so
        // session is non-null below.
        if (!hasConfiguration()) {
            throw new KSException(new KSDefaultResponse(4001, "configuration not found!"));
        }

        session.setDisconnected(false);

        cacheConfiguration(session);
    }

    public void disconnect() throws KSException {
        if (!hasConfiguration()) {
            throw new KSException(new KSDefaultResponse(4001, "configuration not found!"));
        }

        session.setDisconnected(true);

        cacheConfiguration(session);
    }

    /**
     * Reads from disk only when no session is held in memory. hasStoredConfiguration itself calls
     * loadConfiguration, so on this path the stored JSON is parsed twice and prepareExecutable
     * runs twice.
     */
    public OpenVpnSession getConfiguration() throws KSException {

        if (session == null) {
            if (hasStoredConfiguration()) {
                session = loadConfiguration();
            }
        }

        return session;
    }

    /**
     * After this, getConfiguration returns null until start runs again, because android.conf is
     * gone.
     */
    public void reset() {
        clearConfiguration();

        this.session = null;
    }

    public final void extractExecutable(String path) throws KSException {
        File out = new File(path);
        try {
            // If we use native .so executables we don't need to write anything
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return;
            }

            InputStream is = null;

            try {
                is = context.getAssets().open("nopie_openvpn." + Build.CPU_ABI);
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            }
            // Falls back to the secondary ABI asset only when the device lists more than one ABI.
            // A missing asset there throws FileNotFoundException, which the outer catch turns into
            // code 4001.
            if (is == null && Build.SUPPORTED_ABIS.length > 1) {
                is = context.getAssets().open("nopie_openvpn." + Build.CPU_ABI2);
            }
            if (is == null) {
                throw new FileNotFoundException("nopie_openvpn." + Build.CPU_ABI);
            }

            FileOutputStream fos = new FileOutputStream(out);

            byte[] buf = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read reports the end of the stream.
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }

            fos.close();
            // Without the execute bit the process could not be launched, so this fails with code
            // 4001. This KSException is not an IOException, so it passes the catch below
            // unchanged.
            if (!out.setExecutable(true)) {
                throw new KSException(new KSDefaultResponse(4001, "Can not set open vpn file to executable mode!"));
            }

        } catch (IOException e) {
            throw new KSException(
                    new KSDefaultResponse(4001,
                            "Unexpected error while writing open vpn executable!" + e.getMessage())
            );
        }
    }

    public final String prepareExecutable() throws KSException {
        String executePath = getExecutablePath();

        // Skips extraction when the file already exists and is executable. On API 28 and later
        // this checks the library file, and extractExecutable does nothing anyway.
        if (!isBinaryExecutable()) {
            extractExecutable(executePath);
        }

        return executePath;
    }

    public final String buildConfigText(OpenVpnConfiguration configuration) {
        new StringBuilder().append("configuration.getConfig() ").append(configuration.getConfig());

        String configText = "";

        // Adds a management line pointing at the unix socket from getManagementSocketPath (the
        // same path passed to the session) and a tmp-dir line, then appends the caller's text
        // unchanged.
        configText += "# Enables connection to GUI\n";
        configText += "management ";
        configText += getManagementSocketPath();
        configText += " unix\n";
        configText += "tmp-dir " + getTmpDirPath() + "\n";

        configText += configuration.getConfig();

        // Not added for TCP configurations
        if (!configText.contains("proto tcp")) {
            configText += "explicit-exit-notify 1\n";
        }

        return configText;
    }

    public final String writeOpenVpnConfig(OpenVpnConfiguration configuration) throws KSException {
        String configText = buildConfigText(configuration);
        String path = getAndroidConfigPath();

        try {
            writeFile(configText, path);
        } catch (IOException e) {
            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(4001, "Unexpected error while writing open vpn config!" + e.getMessage()));
        }

        return path;
    }

    public final JSONObject readJson(String filePath) {
        JSONObject json;
        try {
            json = FileStorageHelper.getJsonFromFile(filePath);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    public final void saveJson(JSONObject json, String filePath) throws IOException {
        FileStorageHelper.saveJsonToFile(json, filePath);
    }

    /**
     * Writes the session JSON to openVpnConfigurationInfo in the files directory, the file
     * loadConfiguration reads back; JSON or IO errors become code 4001.
     */
    public final void cacheConfiguration(OpenVpnSession session) throws KSException {
        try {
            saveJson(session.toJson(), getConfigInfoPath());
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(4001, "Error while caching configuration! " + e.getMessage()));
        }
    }

    /**
     * The cached JSON file is left in place. Removing android.conf is what makes loadConfiguration
     * discard that JSON and clear again.
     */
    public final void clearConfiguration() {
        KSPreferencesManager.getInstance().clearPreference("openVpnConfigurationInfo");
        removeAndroidConfig();
    }

    public final OpenVpnSession loadConfiguration() throws KSException {

        OpenVpnSession session = null;
        try {
            JSONObject json = readJson(getConfigInfoPath());
            // An unreadable file gives a null json and so a null session.
            if (json != null) {
                session = new OpenVpnSession(json);

                // android.conf marks the JSON as valid. Without it, the JSON is dropped and the
                // stored state cleared. With it, the executable is prepared again and its path set
                // for this device.
                if (isAndroidConfigExist()) {
                    String executablePath = prepareExecutable();
                    session.setExecutablePath(executablePath);
                } else {
                    session = null;
                    clearConfiguration();
                }
            }
        } catch (JSONException e) {
            new StringBuilder().append("Error while parsing configuration in JSON! ").append(e.getMessage());
            e.printStackTrace();
        }

        return session;
    }

    public final boolean hasStoredConfiguration() throws KSException {
        OpenVpnSession session = loadConfiguration();
        return session != null;
    }

    public final boolean isBinaryExecutable() {
        File binaryFile = new File(getExecutablePath());
        return binaryFile.exists() && binaryFile.canExecute();
    }

    public final boolean isAndroidConfigExist() {
        return FileStorageHelper.isFileExist(getAndroidConfigPath());
    }

    public final boolean isWise2ConfigExist() {
        return FileStorageHelper.isFileExist(getWise2ConfigPath());
    }

    public final String getNativeLibraryDir() {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    public final String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    public final String getExecutablePath() {
        // API 28 and later use the packaged native library. Older versions use the binary that
        // extractExecutable copies into the files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new File(context.getApplicationInfo().nativeLibraryDir, "libovpnexec.so").getPath();
        } else {
            return getFilesDirPath() + "/" + "miniopenvpn";
        }
    }

    public final String getTmpDirPath() {
        // The directory is created on demand, at each call.
        File dir = new File(context.getFilesDir().getAbsolutePath() + "/ovpntmp");

        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir.getAbsolutePath();
    }

    public final String getAndroidConfigPath() {
        return getFilesDirPath() + "/" + "android.conf";
    }

    public final String getConfigInfoPath() {

        return getFilesDirPath() + "/" + "openVpnConfigurationInfo";
    }

    public final String getManagementSocketPath() {
        return getFilesDirPath() + "/" + "VPNUOpenVpnMGMSocket";
    }

    public final void removeAndroidConfig() {
        FileStorageHelper.removeFile(getAndroidConfigPath());
    }

    /**
     * Tests whether each Wise2 input port can be bound. If one can't, it binds port 0 so the OS
     * picks a free port, and records that port. If any port changed, the stored session is
     * restarted with the updated Wise2 configuration, which rewrites wise2.conf because it no
     * longer matches, and is then marked disconnected.
     */
    public void fixPorts() {
        Wise2Configuration wise2Config = readWise2Config();
        if (wise2Config == null) {
            return;
        }
        boolean fix = false;

        for (Wise2Configuration.PortMapping portInfo : wise2Config.getPortMappings()) {
            new StringBuilder().append("Checking port for Wise 2 interface: \n")
                    .append(portInfo.getSourceHost()).append(":").append(portInfo.getSourcePort()).append("; \n")
                    .append(portInfo.getTargetHost()).append(":").append(portInfo.getTargetPort())
                    .append("\nCurrent InPort: ").append(portInfo.getInPort());

            boolean open = false;

            try {
                // Binding and closing at once tests availability without holding the port.
                new ServerSocket(portInfo.getInPort()).close();
                open = true;
            } catch (IOException e) {
            }

            if (!open) {
                fix = true;

                try {
                    // Let the system pick a free port
                    ServerSocket sock = new ServerSocket(0);
                    // The socket is closed right away, so the chosen port is only known to be free
                    // at this moment.
                    portInfo.setInPort(sock.getLocalPort());
                    sock.close();

                    new StringBuilder().append("Port in Use. New Port: ").append(portInfo.getInPort());

                } catch (IOException e) {

                }
            }
        }

        if (fix) {
            try {
                OpenVpnSession session = getConfiguration();
                OpenVpnConfiguration config = new OpenVpnConfiguration(session.getConfig(), new VPNUProtoConfig(session.getProtoConfigString()), wise2Config);
                // start resets the current session and writes all files again; any failure here is
                // only printed.
                start(config);

                // Leaves the rebuilt session flagged disconnected.
                disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public String getWise2ConfigPath() {
        return getFilesDirPath() + "/" + "wise2.conf";
    }

    public Wise2Configuration readWise2Config() {
        Wise2Configuration value = null;
        try {
            JSONObject json = FileStorageHelper.getJsonFromFile(getWise2ConfigPath());
            // Any failure, including a missing or malformed file, returns null.
            value = new Wise2Configuration(json);
        } catch (Exception e) {
            new StringBuilder().append("Error while reading wise2 config info! ").append(e.getMessage());
            e.printStackTrace();
        }

        return value;
    }

    public final void writeWise2Config(Wise2Configuration wise2Configuration) throws IOException {
        // Unchanged contents are not rewritten; otherwise the old file is removed before writing.
        // JSON errors are only printed, which leaves no file.
        if (isWise2ConfigExist()) {
            Wise2Configuration existWise2Configuration = readWise2Config();
            if (existWise2Configuration != null && existWise2Configuration.equals(wise2Configuration)) {
                return;
            } else {
                removeWise2Config();
            }
        }

        try {
            writeFile(wise2Configuration.toJson().toString(), getWise2ConfigPath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void removeWise2Config() {
        FileStorageHelper.removeFile(getWise2ConfigPath());
    }

    public final String getWiseTlsConfigPath() {
        return getFilesDirPath() + "/" + "wise_tls.conf";
    }

    public final String writeWiseTlsConfig(OpenVpnConfiguration configuration) throws KSException {
        String path = getWiseTlsConfigPath();
        // Removing first means a failed write leaves no old file behind. The method returns the
        // config text, not the path.
        FileStorageHelper.removeFile(path);

        try {
            writeFile(configuration.getWiseTlsConfig(), path);
        } catch (IOException e) {
            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(-4001, "Unexpected error while writing WISE TS config!" + e.getMessage()));
        }

        return configuration.getWiseTlsConfig();
    }

    public final void writeFile(String contents, String filePath) throws IOException {

        new StringBuilder().append("writeConfiguration ").append(contents);

        // FileWriter truncates an existing file, and try-with-resources closes it even when the
        // write throws.
        try (FileWriter writer = new FileWriter(filePath)) {
            writer.write(contents);
            writer.flush();
        }
    }
}
