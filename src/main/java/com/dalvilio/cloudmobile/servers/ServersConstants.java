/*
 * Central definitions for the servers feature: content URIs under one provider authority, intent
 * extra keys, and table and column names for servers, images, flavors, addresses, volumes, limits
 * and attachments. The nested enums convert between the integer codes, strings and Android
 * resource ids used to show each value, through static lookup maps that are filled once when each
 * enum class loads. Every lookup returns null for a key it does not hold. Two static helpers
 * format RAM and disk sizes for display. FlavorClassData parses comma-separated flavor class rule
 * strings, such as the two ACL constants here, into allowed and excluded lists.
 */
package com.dalvilio.cloudmobile.servers;

import android.net.Uri;
import android.util.SparseArray;

import com.dalvilio.cloudmobile.Constants;
import com.dalvilio.cloudmobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

/**
 * Every field and nested type here is static, so nothing needs an instance. Callers read the
 * constants and call the enum lookups directly.
 */
public class ServersConstants {

    public static final String AUTHORITY = "com.dalvilio.cloudmobile.serversprovider";

    public static final Uri SERVERS_URI = Uri.parse("content://" + AUTHORITY + "/servers");
    public static final Uri IMAGES_URI = Uri.parse("content://" + AUTHORITY + "/images");
    /**
     * Sits one path segment below the images path, so anything matching on the path must check the
     * longer path before the shorter one.
     */
    public static final Uri IMAGES_TYPES_URI = Uri.parse("content://" + AUTHORITY + "/images/types");

    /**
     * Uses the FlavorClassData grammar: "*" allows every class and "!x" excludes class x. Parsed,
     * this gives allowed ["*"] and excluded ["onmetal", "onmetal2"]. Unlike the URIs, these two
     * fields are not final.
     */
    public static String IMAGE_FLAVOR_GROUPS_DEFAULT_ACL = "*,!onmetal,!onmetal2";
    /**
     * Same grammar as the default ACL, with "standard1" also excluded. That token equals
     * FlavorClass.STANDARD's first constructor argument, just as "onmetal" and "onmetal2" equal
     * those of ONMETAL and ONMETAL2.
     */
    public static String IMAGE_FLAVOR_GROUPS_VOLUME = "*,!standard1,!onmetal,!onmetal2";

    public static final Uri FLAVORS_URI = Uri.parse("content://" + AUTHORITY + "/flavors");
    public static final Uri FLAVORS_CLASSES_URI = Uri.parse("content://" + AUTHORITY + "/flavors/classes");
    public static final Uri ADDRESSES_URI = Uri.parse("content://" + AUTHORITY + "/addresses");
    public static final Uri VOLUMES_URI = Uri.parse("content://" + AUTHORITY + "/volumes");
    public static final Uri LIMITS_URI = Uri.parse("content://" + AUTHORITY + "/limits");
    public static final Uri ATTACHMENTS_URI = Uri.parse("content://" + AUTHORITY + "/attachments");
    /**
     * Nested under the servers path, like the image types URI is under images.
     */
    public static final Uri SERVERS_JOINS_URI = Uri.parse("content://" + AUTHORITY + "/servers/joins");

    // global driven constants
    public static final String FIRST_GEN_NAME_REGEX = "^[a-zA-Z0-9.-]+$";
    /**
     * Both patterns are anchored and need at least one character. The first allows letters,
     * digits, dots and hyphens; this one drops the dot. For example, "web-01.a" matches the first
     * but not this one, and an empty name matches neither.
     */
    public static final String FIRST_GEN_WIN_NAME_REGEX = "^[a-zA-Z0-9-]+$";
    public static final String KEY_PREFIX = "cloudServers:";
    /**
     * Resolves to "cloudServers:firstGen" because it is built from KEY_PREFIX; changing the prefix
     * changes this key too.
     */
    public static final String KEY_FIRST_GEN = KEY_PREFIX + "firstGen";
    /**
     * Written as a full literal rather than built from KEY_PREFIX, so a change to the prefix does
     * not reach this key.
     */
    public static final String KEY_BUILD_REGION = "servers:cloudServers:buildRegion";
    /**
     * The "!onmetal" exclusion token from the FlavorClassData grammar, with a % character on each
     * side.
     */
    public static final String NOT_ONMETAL = "%!onmetal%";
    public static final String ONMETAL = "onmetal";
    public static final String STANDARD = "standard";
    public static final String BOOT_SOURCE_SIZE = "boot_source_size";
    public static final String BOOT_SOURCE_TYPE = "boot_source_type";

    /**
     * Regions where the Servers product exists.
     */
    public static final List<Constants.Region> serversRegions = Collections.unmodifiableList(new ArrayList<Constants.Region>() {{
        // Double-brace initialization builds an anonymous ArrayList subclass and fills it in
        // declaration order. The unmodifiable wrapper makes add or remove on serversRegions throw
        // UnsupportedOperationException, so the six regions can only change here.
        add(Constants.Region.DFW);
        add(Constants.Region.ORD);
        add(Constants.Region.LON);
        add(Constants.Region.SYD);
        add(Constants.Region.IAD);
        add(Constants.Region.HKG);
    }});

    // Constants.EXTRA defines
    public static final String EXTRA_ACTION_CODE = "com.dalvilio.cloudmobile.ActionCode";
    /**
     * Each extra key must stay distinct: two constants with the same string would read and
     * overwrite the same entry in an Intent's extras.
     */
    public static final String EXTRA_ACTION_RESULT = "com.dalvilio.cloudmobile.ActionResult";
    public static final String EXTRA_ADMIN_PASS = "com.dalvilio.cloudmobile.AdminPass";
    public static final String EXTRA_ALERT_TYPE = "com.dalvilio.cloudmobile.AlertType";
    public static final String EXTRA_BOOT_SOURCE_SIZE = "com.dalvilio.cloudmobile.bootSourceSize";
    public static final String EXTRA_BOOT_SOURCE_TYPE = "com.dalvilio.cloudmobile.bootSourceType";
    public static final String EXTRA_ENTITY_ID = "com.dalvilio.cloudmobile.EntityId";
    public static final String EXTRA_FAIL_REASON = "com.dalvilio.cloudmobile.FailedReason";
    public static final String EXTRA_FLAVOR_CLASS = "com.dalvilio.cloudmobile.FlavorClass";
    public static final String EXTRA_FLAVOR_DISK_SIZE = "com.dalvilio.cloudmobile.FlavorDiskSize";
    public static final String EXTRA_FLAVOR_NAME = "com.dalvilio.cloudmobile.FlavorName";
    public static final String EXTRA_FLAVOR_RAM_SIZE = "com.dalvilio.cloudmobile.FlavorRamSize";
    public static final String EXTRA_FLAVOR_RS_ID = "com.dalvilio.cloudmobile.FlavorRsId";
    public static final String EXTRA_FLAVORS_STEP = "com.dalvilio.cloudmobile.FlavorsStep";
    public static final String EXTRA_IMAGE_NAME = "com.dalvilio.cloudmobile.ImageName";
    public static final String EXTRA_IMAGE_RS_ID = "com.dalvilio.cloudmobile.ImageRsId";
    public static final String EXTRA_IMAGE_DISTRO_CODE = "com.dalvilio.cloudmobile.ImageDistroCode";
    public static final String EXTRA_IMAGE_MIN_DISK = "com.dalvilio.cloudmobile.ImageMinDisk";
    public static final String EXTRA_IMAGE_MIN_RAM = "com.dalvilio.cloudmobile.ImageMinRam";
    public static final String EXTRA_IMAGES_STEP = "com.dalvilio.cloudmobile.ImagesStep";
    public static final String EXTRA_IP = "com.dalvilio.cloudmobile.IP";
    public static final String EXTRA_IP_RESOLVER = "com.dalvilio.cloudmobile.IPResolver";
    public static final String EXTRA_IS_FIRST_GEN = "com.dalvilio.cloudmobile.IsFirstGen";
    public static final String EXTRA_IS_STANDARD_FLAVOR_CLASS = "com.dalvilio.cloudmobile.IsStandardFlavorClass";
    public static final String EXTRA_IS_WINDOWS = "com.dalvilio.cloudmobile.IsWindows";
    public static final String EXTRA_MONITORING_URL = "com.dalvilio.cloudmobile.MonitoringUrl";
    public static final String EXTRA_MONITORING_ZONES = "com.dalvilio.cloudmobile.MonitoringZones";
    public static final String EXTRA_PASSWORD = "com.dalvilio.cloudmobile.Password";
    public static final String EXTRA_PINGABLE = "com.dalvilio.cloudmobile.Pingable";
    public static final String EXTRA_PING_RESPONSE_JSON = "com.dalvilio.cloudmobile.PingResponseJSON";
    public static final String EXTRA_PROGRESS = "com.dalvilio.cloudmobile.Progress";
    public static final String EXTRA_PROGRESS_MESSAGE = "com.dalvilio.cloudmobile.ProgressMessage";
    public static final String EXTRA_REBOOT_TYPE = "com.dalvilio.cloudmobile.RebootType";
    public static final String EXTRA_REGION_CODE = "com.dalvilio.cloudmobile.RegionCode";
    public static final String EXTRA_SERVER_ID = "com.dalvilio.cloudmobile.ServerId";
    public static final String EXTRA_SERVER_NAME = "com.dalvilio.cloudmobile.ServerName";
    public static final String EXTRA_SERVER_OS_TYPE = "com.dalvilio.cloudmobile.ServerOsType";
    public static final String EXTRA_SERVER_RS_ID = "com.dalvilio.cloudmobile.ServerRsId";
    public static final String EXTRA_SERVER_TYPE = "com.dalvilio.cloudmobile.ServerType";
    public static final String EXTRA_SERVER_URI = "com.dalvilio.cloudmobile.ServerUri";
    public static final String EXTRA_SYNC_URL = "com.dalvilio.cloudmobile.SyncUrl";
    public static final String EXTRA_TRACEROUTE_RESPONSE_JSON = "com.dalvilio.cloudmobile.TracerouteResponseJSON";
    public static final String EXTRA_VERIFY_RESIZE_ACTION = "com.dalvilio.cloudmobile.VerifyResizeAction";
    public static final String EXTRA_SSHKEY_NAME = "com.dalvilio.cloudmobile.sshKeyName";

    public static final String SERVER_UPDATE_STATUS_PREF = "server_update_status";
    public static final String SERVER_ACTION_RESPONSE = "com.dalvilio.cloudmobile.servers.RECEIVE_UPDATE_RESPONSE";

    /**
     * Maps a RAM size in megabytes to a label. Known sizes get exact labels, including a
     * fractional one at 15872 MB ("15.5 GB"), because the integer fallback below would round that
     * down.
     */
    public static String getMbRamString(int mbRam) {
        String ramStr;
        switch(mbRam) {
            case 256:
                ramStr = "256 MB";
                break;
            case 512:
                ramStr = "512 MB";
                break;
            case 1024:
                ramStr = "1 GB";
                break;
            case 2048:
                ramStr = "2 GB";
                break;
            case 4096:
                ramStr = "4 GB";
                break;
            case 8192:
                ramStr = "8 GB";
                break;
            case 15360:
                ramStr = "15 GB";
                break;
            case 15872:
                ramStr = "15.5 GB";
                break;
            case 30720:
                ramStr = "30 GB";
                break;
            case 61440:
                ramStr = "60 GB";
                break;
            case 92160:
                ramStr = "90 GB";
                break;
            case 122880:
                ramStr = "120 GB";
                break;
            default:
                // Fallback with integer division, which truncates. Below 1048576 MB it gives whole
                // gigabytes: 3000 / 1024 = 2, so "2 GB", and 500 gives "0 GB". From 1048576 up it
                // gives whole terabytes: 2097152 becomes "2 TB" and 1572864 also becomes "1 TB".
                if(mbRam < (1024 * 1024)){
                    int gb = mbRam / 1024;
                    ramStr = gb + " GB";
                } else {
                    int tb = mbRam / (1024 * 1024);
                    ramStr = tb + " TB";
                }
        }

        return ramStr;
    }

    /**
     * Formats a size in whole gigabytes. It uses a base of 1000, not 1024, and switches to
     * terabytes at 1000.
     */
    public static String getDiskString(int sizeInGb) {
        String diskStr;
        if(sizeInGb < 1000) {
            diskStr = sizeInGb + " GB";
        } else {
            // Divides by a double, so the result always has a decimal part: 1500 becomes "1.5 TB"
            // and 2000 becomes "2.0 TB". A value of 999 takes the branch above and becomes "999
            // GB".
            diskStr = (sizeInGb / 1000.0) + " TB";
        }

        return diskStr;
    }

    /**
     * Each column name below begins with its table name, so among these tables only the "_id"
     * column repeats across tables.
     */
    public static final String SERVERS_TABLE = "servers";
    /**
     * "_id" is the row id column name that Android's CursorAdapter expects.
     */
    public static final String SERVERS_ID = "_id";
    public static final String SERVERS_RS_ID = "servers_rs_id";
    public static final String SERVERS_IMAGE_ID = "servers_image_id";
    public static final String SERVERS_IMAGE_RS_ID = "servers_image_rs_id";
    public static final String SERVERS_FLAVOR_ID = "servers_flavor_id";
    public static final String SERVERS_FLAVOR_RS_ID ="servers_flavor_rs_id";
    public static final String SERVERS_ENTITY_ID = "servers_entity_id";
    public static final String SERVERS_ENTITY_RS_ID = "servers_entity_rs_id";
    public static final String SERVERS_REGION = "servers_region";
    public static final String SERVERS_OWNER = "servers_owner";
    public static final String SERVERS_NAME = "servers_name";
    public static final String SERVERS_RAM = "servers_ram";
    public static final String SERVERS_IS_FIRST_GEN = "servers_is_first_gen";
    public static final String SERVERS_STATUS_INT = "servers_status_int";
    public static final String SERVERS_STATUS_INDICATOR = "servers_status_indicator";
    public static final String SERVERS_PROGRESS = "servers_progress";
    public static final String SERVERS_STATUS_NAME = "servers_status_name";
    public static final String SERVERS_OS_INDICATOR = "servers_os_indicator";
    /**
     * A prefix for preference keys; the key type is set by whoever appends to it.
     */
    public static final String SERVERS_SYNC_PREFS_PREFIX = "serversSync:";

    /**
     * Ties each server status string to a stored integer code, a StatusIndicator and a display
     * label. Several statuses share a label; for example, RESIZE, VERIFY_RESIZE, PREP_RESIZE,
     * QUEUE_RESIZE and CONFIRMED_RESIZE all show "Resizing". The indicators differ, so the label
     * alone cannot recover the status.
     */
    public enum ServerStatus {
        ACTIVE(1, "ACTIVE", StatusIndicator.GREEN, "Active"),
        BUILD(2, "BUILD", StatusIndicator.LOADING, "Building"),
        DELETED(3, "DELETED", StatusIndicator.RED, "Deleted"),
        ERROR(4, "ERROR", StatusIndicator.RED, "Error"),
        HARD_REBOOT(5, "HARD_REBOOT", StatusIndicator.LOADING, "Rebooting"),
        MIGRATING(6, "MIGRATING", StatusIndicator.LOADING, "Migrating"),
        PASSWORD(7, "PASSWORD", StatusIndicator.GREEN, "Active"),
        PAUSED(8, "PAUSED", StatusIndicator.RED, "Paused"),
        REBOOT(9, "REBOOT", StatusIndicator.LOADING, "Rebooting"),
        REBUILD(10, "REBUILD", StatusIndicator.LOADING, "Rebuilding"),
        RESCUE(11, "RESCUE", StatusIndicator.RED, "Rescue"),
        RESIZE(12, "RESIZE", StatusIndicator.LOADING, "Resizing"),
        REVERT_RESIZE(13, "REVERT_RESIZE", StatusIndicator.LOADING, "Reverting Resize"),
        SHUTOFF(14, "SHUTOFF", StatusIndicator.RED, "Shutdown"),
        STOPPED(15, "STOPPED", StatusIndicator.RED, "Stopped"),
        SUSPENDED(16, "SUSPENDED", StatusIndicator.RED, "Suspended"),
        UNKNOWN(17, "UNKNOWN", StatusIndicator.RED, "Unknown"),
        VERIFY_RESIZE(18, "VERIFY_RESIZE", StatusIndicator.YELLOW, "Resizing"),

        /**
         * Codes continue without gaps from 19 to 34. Each code and each name string must stay
         * unique, because a duplicate would silently replace the earlier constant in codeMap or
         * nameMap.
         */
        DELETE_IP(19, "DELETE_IP", StatusIndicator.LOADING, "Configuring Networking"),
        PREP_RESIZE(20,  "PREP_RESIZE", StatusIndicator.LOADING, "Resizing"),
        QUEUE_RESIZE(21, "QUEUE_RESIZE", StatusIndicator.LOADING, "Resizing"),
        SHARE_IP(22, "SHARE_IP", StatusIndicator.RED, "Configuring Networking"),
        SHARE_IP_NO_CONFIG(23, "SHARE_IP_NO_CONFIG", StatusIndicator.RED, "Configuring Networking"),
        PENDING_DELETE(24, "PENDING_DELETE", StatusIndicator.RED, "Pending Delete"),
        PREP_MOVE(25, "PREP_MOVE", StatusIndicator.LOADING, "Migrating"),
        QUEUE_MOVE(26, "QUEUE_MOVE", StatusIndicator.LOADING, "Migrating"),
        /**
         * getByName finds this constant by its name string, "VERIFY_MOVE", which is not the same
         * as its Java identifier.
         */
        VERITY_MOVE(27, "VERIFY_MOVE", StatusIndicator.YELLOW, "Migrating"),
        PENDING(28, "PENDING", StatusIndicator.LOADING, "Building"),
        IN_PROGRESS(29, "IN_PROGRESS", StatusIndicator.LOADING, "Building"),
        BUILD_ERROR(30, "BUILD_ERROR", StatusIndicator.RED, "Active"), // error indicator, but shown as active
        AUTHENTICATION_ERROR(31, "AUTHENTICATION_ERROR", StatusIndicator.RED, "Active"), // error indicator, but shown as active
        CONFIRMED_RESIZE(32, "CONFIRMED_RESIZE", StatusIndicator.YELLOW, "Resizing"),
        PREP_RESCUE(33, "PREP_RESCUE", StatusIndicator.LOADING, "Preparing Rescue"),
        PREP_UNRESCUE(34, "PREP_UNRESCUE", StatusIndicator.LOADING, "Preparing Unrescue");

        // Int-String maps are initialized on load
        public static SparseArray<ServerStatus> codeMap = new SparseArray<>();
        /**
         * Keyed by the name string passed to the constructor, so lookups are case-sensitive exact
         * matches on that string.
         */
        public static HashMap<String, ServerStatus> nameMap = new HashMap<>();

        static {
            // Static initializers run in source order after the enum constants exist. The two maps
            // are declared above this block, so they are already created when it fills them;
            // moving their declarations below it would leave them null here.
            for (ServerStatus e : EnumSet.allOf(ServerStatus.class)) {
                codeMap.put(e.getCode(), e);
                nameMap.put(e.getName(), e);
            }
        }

        /**
         * This public field differs from Enum.name(): name() returns the Java identifier, while
         * this field and getName() return the constructor string. The two differ for VERITY_MOVE.
         */
        public String name;
        public int code;
        public StatusIndicator statusIndicator;
        public String displayName;

        ServerStatus(int code, String name, StatusIndicator statusIndicator, String displayName) {
            this.code = code;
            this.name = name;
            this.statusIndicator = statusIndicator;
            this.displayName = displayName;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public StatusIndicator getStatusIndicator() {
            return this.statusIndicator;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * SparseArray.get returns null for a missing key, so codes outside 1 to 34, such as 0 or
         * 35, yield null rather than UNKNOWN.
         */
        public static ServerStatus getByCode(int code) {
            return codeMap.get(code);
        }

        /**
         * Needs the exact uppercase string: "ACTIVE" returns ACTIVE, while "active" returns null.
         */
        public static ServerStatus getByName(String name) {
            return nameMap.get(name);
        }
    }

    /**
     * Pairs each indicator code with a color resource id and a drawable resource id, in that
     * order. Codes run from 1 to 4.
     */
    public enum StatusIndicator {
        RED(1, R.color.global_critical_red_2018, R.drawable.critical_new),
        LOADING(2, R.color.global_text_secondary_grey_color_2018, R.drawable.no_state),
        YELLOW(3, R.color.global_warning_yellow_2018, R.drawable.warning_new),
        GREEN(4, R.color.global_ok_green_2018, R.drawable.ok_new);

        /**
         * Filled by the static block below, which must come after this declaration so the map
         * already exists when the block runs.
         */
        public static SparseArray<StatusIndicator> codeMap = new SparseArray<>();

        static {
            for (StatusIndicator e : EnumSet.allOf(StatusIndicator.class)) {
                codeMap.put(e.getCode(), e);
            }
        }

        public int code;
        /**
         * Holds a color resource id (R.color), while drawableCode holds an R.drawable id.
         */
        public int resourceCode;
        public int drawableCode;

        StatusIndicator(int code, int resourceCode, int drawableCode) {
            this.code = code;
            this.resourceCode = resourceCode;
            this.drawableCode = drawableCode;
        }


        public int getCode() {
            return code;
        }

        public int getResourceCode() {
            return resourceCode;
        }

        public int getDrawableCode() {
            return drawableCode;
        }

        /**
         * Returns null for any code other than 1 to 4.
         */
        public static StatusIndicator getByCode(int code) {
            return codeMap.get(code);
        }
    }

    /**
     * Codes 1 to 5 plus UNKNOWN at -1. Each constant carries a lowercase key, a display label and
     * normal and pressable icon drawables.
     */
    public enum OSType {
        FREEBSD(1, "freebsd", "FreeBSD", R.drawable.os_icon_freebsd, R.drawable.os_icon_freebsd_pressable),
        LINUX(2, "linux", "Linux", R.drawable.os_icon_linux, R.drawable.os_icon_linux_pressable),
        WINDOWS(3, "windows", "Windows", R.drawable.os_icon_windows, R.drawable.os_icon_windows_pressable),
        SAVED(4, "saved", "Saved Volumes", R.drawable.os_icon_savedserver, R.drawable.os_icon_savedserver_pressable),
        VOLUME(5, "volume", "Bootable Volumes", R.drawable.os_icon_boot_from_block, R.drawable.os_icon_boot_from_block_pressable),
        /**
         * getByCode(-1) and getByName("unknown") return this constant. Any other unmatched code or
         * name returns null, not UNKNOWN.
         */
        UNKNOWN(-1, "unknown", "Unspecified", R.drawable.os_icon_cloudserver, R.drawable.os_icon_cloudserver_pressable);

        public static SparseArray<OSType> codeMap = new SparseArray<>();
        public static HashMap<String, OSType> nameMap = new HashMap<>();

        static {
            for (OSType e : EnumSet.allOf(OSType.class)) {
                codeMap.put(e.getCode(), e);
                nameMap.put(e.getName(), e);
            }
        }

        public String name;
        public int code;
        public String displayName;
        public int iconCode;
        public int pressableIconCode;

        OSType(int code, String name, String displayName, int iconCode, int pressableIconCode) {
            this.code = code;
            this.name = name;
            this.displayName = displayName;
            this.iconCode = iconCode;
            this.pressableIconCode = pressableIconCode;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getIconCode() {
            return iconCode;
        }

        public int getPressableIconCode() {
            return pressableIconCode;
        }

        public static OSType getByCode(int code) {
            return codeMap.get(code);
        }

        public static OSType getByName(String name) {
            return nameMap.get(name);
        }
    }

    /**
     * Distro codes are grouped by range: the FreeBSD entry uses 100, Linux entries 200 to 211, and
     * the Windows entry 300. Each distro except UNAVAILABLE and UNKNOWN points to its parent
     * OSType.
     */
    public enum OSDistro {
        ARCH(201, "arch", "Arch", OSType.LINUX, R.drawable.os_icon_arch, R.drawable.os_icon_arch_pressable),
        CENTOS(202, "centos", "CentOS", OSType.LINUX, R.drawable.os_icon_centos, R.drawable.os_icon_centos_pressable),
        DEBIAN(203, "debian", "Debian", OSType.LINUX, R.drawable.os_icon_debian, R.drawable.os_icon_debian_pressable),
        FEDORA(204, "fedora", "Fedora", OSType.LINUX, R.drawable.os_icon_fedora, R.drawable.os_icon_fedora_pressable),
        /**
         * Reuses the OSType name and label, so these strings change in step with the OSType
         * constant. The two enums keep separate maps, so the shared key does not clash.
         */
        FREEBSD(100, OSType.FREEBSD.getName(), OSType.FREEBSD.getDisplayName(), OSType.FREEBSD, R.drawable.os_icon_freebsd, R.drawable.os_icon_freebsd_pressable),
        GENTOO(206, "gentoo", "Gentoo", OSType.LINUX, R.drawable.os_icon_gentoo, R.drawable.os_icon_gentoo_pressable),
        COREOS(200, "com.coreos", "CoreOS", OSType.LINUX, R.drawable.os_icon_coreos, R.drawable.os_icon_coreos_pressable),
        OPENSUSE(207, "opensuse", "openSUSE", OSType.LINUX, R.drawable.os_icon_opensuse, R.drawable.os_icon_opensuse_pressable),
        RHEL(208, "rhel", "Red Hat Enterprise Linux", OSType.LINUX, R.drawable.os_icon_redhat, R.drawable.os_icon_redhat_pressable),
        SCIENTIFIC_LINUX(210, "scientificlinux", "Scientific Linux", OSType.LINUX, R.drawable.os_icon_scientific_linux, R.drawable.os_icon_scientific_linux_pressable),
        UBUNTU(209, "ubuntu", "Ubuntu", OSType.LINUX, R.drawable.os_icon_ubuntu, R.drawable.os_icon_ubuntu_pressable),
        VYATTA(211, "vyatta", "Vyatta", OSType.LINUX, R.drawable.os_icon_brocade, R.drawable.os_icon_brocade_pressable),

        // Other/Error
        UNAVAILABLE(404, "unavailable", "Unavailable", null, R.drawable.os_icon_cloudserver, R.drawable.os_icon_cloudserver_pressable),
        UNKNOWN(-1, "unknown", "Unspecified", null, R.drawable.os_icon_cloudserver, R.drawable.os_icon_cloudserver_pressable),

        // Windows
        WINDOWS(300, OSType.WINDOWS.getName(), OSType.WINDOWS.getDisplayName(), OSType.WINDOWS, R.drawable.os_icon_windows, R.drawable.os_icon_windows_pressable);

        public static SparseArray<OSDistro> codeMap = new SparseArray<>();
        public static HashMap<String, OSDistro> nameMap = new HashMap<>();

        /**
         * Keyed by only the first word of each display name, as filled in the static block below.
         */
        public static HashMap<String, OSDistro> sDisplayNameOSDistroMap = new HashMap<>();

        static {
            for (OSDistro e : EnumSet.allOf(OSDistro.class)) {
                codeMap.put(e.getCode(), e);
                nameMap.put(e.getName(), e);

                // The null check guards the split. A display name of several words is stored under
                // its first word only, so a three-word name is found by its first word and not by
                // the full name. Two distros whose labels share a first word would collide, with
                // the later one winning.
                String fullDisplayName = e.getDisplayName();
                if (fullDisplayName != null) {
                    String firstDisplayName = fullDisplayName.split(" ")[0];
                    sDisplayNameOSDistroMap.put(firstDisplayName, e);
                }
            }
        }

        public String name;
        public int code;
        public String displayName;
        public OSType osType;
        public int iconCode;
        public int pressableIconCode;

        OSDistro(int code, String name, String displayName, OSType osType, int iconCode, int pressableIconCode) {
            this.code = code;
            this.name = name;
            this.displayName = displayName;
            this.osType = osType;
            this.iconCode = iconCode;
            this.pressableIconCode = pressableIconCode;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Null for UNAVAILABLE and UNKNOWN; every other constant returns a non-null OSType.
         */
        public OSType getOSType() {
            return osType;
        }

        public int getIconCode() {
            return iconCode;
        }

        public int getPressableIconCode() {
            return pressableIconCode;
        }

        public static OSDistro getByCode(int code) {
            return codeMap.get(code);
        }

        public static OSDistro getByName(String name) {
            return nameMap.get(name);
        }

        /**
         * Expects just the first word of a display name. Passing a full multi-word label returns
         * null.
         */
        public static OSDistro getDisplayNameOSDistro(String firstDisplayName) {
            return sDisplayNameOSDistroMap.get(firstDisplayName);
        }
    }

    /**
     * Codes skip 2, so getByCode(2) returns null; 1 and 3 to 10 are used. The name strings are
     * uppercase.
     */
    public enum ImageStatus {
        ACTIVE(1, "ACTIVE"),
        DELETED(3, "DELETED"),
        ERROR(4, "ERROR"),
        SAVING(5, "SAVING"),
        UNKNOWN(6, "UNKNOWN"),
        RETIRED(7, "RETIRED"),
        PREPARING(8, "PREPARING"),
        QUEUED(9, "QUEUED"),
        FAILED(10, "FAILED");

        public static SparseArray<ImageStatus> codeMap = new SparseArray<>();
        public static HashMap<String, ImageStatus> nameMap = new HashMap<>();

        static {
            for (ImageStatus e : EnumSet.allOf(ImageStatus.class)) {
                codeMap.put(e.getCode(), e);
                nameMap.put(e.getName(), e);
            }
        }

        public String name;
        public int code;

        ImageStatus(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns null for an unused code, including 2.
         */
        static public ImageStatus getByCode(int code) {
            return codeMap.get(code);
        }

        static public ImageStatus getByName(String name) {
            return nameMap.get(name);
        }

    }

    /**
     * Image table column names, each prefixed "images_". The config option values further down
     * have no prefix, so they are keys of a different kind than columns.
     */
    public static final String IMAGES_TABLE = "images";
    public static final String IMAGES_ID = "_id";
    public static final String IMAGES_RS_ID = "images_rs_id";
    public static final String IMAGES_SERVER_ID = "images_server_id";
    public static final String IMAGES_REGION = "images_region";
    public static final String IMAGES_OWNER = "images_owner";
    public static final String IMAGES_NAME = "images_name";
    public static final String IMAGES_CREATED_AT = "images_created_at";
    public static final String IMAGES_MIN_RAM = "images_min_ram";
    public static final String IMAGES_MIN_DISK = "images_min_disk";
    public static final String IMAGES_IS_FIRST_GEN = "images_is_first_gen";
    public static final String IMAGES_OS_TYPE = "images_os_type";
    public static final String IMAGES_OS_DISTRO = "images_os_distro";
    public static final String IMAGES_OS_VERSION = "images_os_version";
    public static final String IMAGES_STATUS = "images_status";
    public static final String IMAGES_TYPE = "images_type";
    public static final String IMAGES_VISIBILITY = "images_visibility";
    public static final String IMAGES_CONFIG_OPTIONS = "images_config_options";
    /**
     * These are short keys without the table prefix, unlike the column names around them.
     */
    public static final String IMAGES_CONFIG_OPTION_UPDATES = "updates";
    public static final String IMAGES_CONFIG_OPTION_MONITORING_DEFAULT = "monitoring_defaults";
    public static final String IMAGES_CONFIG_OPTION_MONITORING_AGENT_ONLY = "monitoring_agent_only";
    public static final String IMAGES_CONFIG_OPTION_BACKUP_DAFAULT = "backup_defaults";
    public static final String IMAGES_CONFIG_OPTION_BACKUP_AGENT_ONLY = "backup_agent_only";
    public static final String IMAGES_FLAVOR_CLASS_RULES = "images_flavor_classes";

    /**
     * Codes 1 to 4 with lowercase keys. getByName is case-sensitive, so "Base" returns null.
     */
    public enum ImageType {
        BASE(1, "base"),
        SNAPSHOT(2, "snapshot"),
        SHARED(3, "shared"),
        SAVED(4, "saved");

        public static SparseArray<ImageType> codeMap = new SparseArray<>();
        public static HashMap<String, ImageType> nameMap = new HashMap<>();

        static {
            for (ImageType e : EnumSet.allOf(ImageType.class)) {
                codeMap.put(e.getCode(), e);
                nameMap.put(e.getName(), e);
            }
        }

        public String name;
        public int code;

        ImageType(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        static public ImageType getByCode(int code) {
            return codeMap.get(code);
        }

        static public ImageType getByName(String name) {
            return nameMap.get(name);
        }
    }

    /**
     * Only codes 1 and 2 and the keys "public" and "private" resolve; anything else returns null.
     */
    public enum ImageVisibility {
        PUBLIC(1, "public"),
        PRIVATE(2, "private");
        public static SparseArray<ImageVisibility> codeMap = new SparseArray<>();
        public static HashMap<String, ImageVisibility> nameMap = new HashMap<>();

        static {
            for (ImageVisibility e : EnumSet.allOf(ImageVisibility.class)) {
                codeMap.put(e.getCode(), e);
                nameMap.put(e.getName(), e);
            }
        }

        public String name;
        public int code;

        ImageVisibility(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        static public ImageVisibility getByCode(int code) {
            return codeMap.get(code);
        }

        static public ImageVisibility getByName(String name) {
            return nameMap.get(name);
        }
    }

    /**
     * Codes run from 0 (NONE) to 20. The name strings are mostly camelCase, but START and STOP use
     * "os-start" and "os-stop", so getByName needs those exact hyphenated strings.
     */
    public enum ServerAction {
        NONE(0, "none"),
        DELETE(1, "delete"),
        RENAME(2, "rename"),
        CHANGE_PWD(3, "changePassword"),
        REBOOT(4, "reboot"),
        REBUILD(5, "rebuild"),
        RESIZE(6, "resize"),
        CONFIRM_RESIZE(7, "confirmResize"),
        REVERT_RESIZE(8, "revertResize"),
        PING(9, "ping"),
        CREATE(10, "create"),
        SELECT_REGION(11, "selectRegion"),
        SELECT_IMAGE(12, "selectImage"),
        SELECT_FLAVOR(13, "selectFlavor"),
        GET_PROGRESS(14, "getProgress"),
        TRACEROUTE(15, "traceroute"),
        SELECT_SSH_KEY(16, "selectSSHKey"),
        SELECT_TYPE(17, "selectType"),
        SELECT_BOOT_SOURCE(18, "selectBootSource"),
        START(19, "os-start"),
        STOP(20, "os-stop");

        public static SparseArray<ServerAction> codeMap = new SparseArray<>();
        public static HashMap<String, ServerAction> nameMap = new HashMap<>();

        static {
            for (ServerAction e : EnumSet.allOf(ServerAction.class)) {
                codeMap.put(e.getCode(), e);
                nameMap.put(e.getName(), e);
            }
        }

        public String name;
        public int code;

        ServerAction(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns null for codes outside 0 to 20. NONE is a real constant at 0, so a null result
         * means an unknown code, not "no action".
         */
        static public ServerAction getByCode(int code) {
            return codeMap.get(code);
        }

        static public ServerAction getByName(String name) {
            return nameMap.get(name);
        }

    }

    /**
     * Note that codes for FlavorClass are a translation of other identifiers
     * in other systems, not generated internally
     */
    public enum FlavorClass {
        /**
         * Arguments in order: raxClass, policyClass, displayName. raxClass is unique for every
         * constant, but several constants share a policyClass, which affects policyMap below.
         */
        STANDARD("standard1", "standard_flavor", "Standard"),
        COMPUTE("compute1", "compute_flavor", "Compute"),
        GENERAL("general1", "general_flavor", "General Purpose"),
        IO("io1", "io_flavor", "I/O"),
        MEMORY("memory1", "memory_flavor", "Memory"),
        ONMETAL("onmetal", "onmetal_flavor", "OnMetal v1"),
        ONMETAL2("onmetal2", "onmetal2_flavor", "OnMetal v2"),
        /**
         * From here on, the raxClass values are multi-word strings with spaces, so lookups by
         * raxClass must match that exact text, spaces and case included.
         */
        ONMETALIO2("OnMetal I/O v2", "onmetal2_flavor", "I/O v2"),
        ONMETALGENERAL2("OnMetal General Purpose v2 Small", "onmetal2_flavor", "General Purpose v2"),
        ONMETALCOMPUTE1("OnMetal Compute v1", "onmetal2_flavor", "Compute v1"),
        ONMETALMEMORY1("OnMetal Memory v1", "onmetal2_flavor", "Memory v1"),
        ONMETALIO("OnMetal IO","io_flavor","IO"),
        ONMETALIO1("OnMetal IO v1","io_flavor","I/O v1");

        /**
         * raxMap has one entry per constant. policyMap has fewer, because shared policy classes
         * overwrite earlier entries as the loop below runs in declaration order.
         */
        public static HashMap<String, FlavorClass> raxMap = new HashMap<>();
        public static HashMap<String, FlavorClass> policyMap = new HashMap<>();

        static {
            // EnumSet.allOf iterates in declaration order, so for a shared policy class the last
            // declared constant stays in policyMap. For example, "onmetal2_flavor" ends up mapped
            // to ONMETALMEMORY1 and "io_flavor" to ONMETALIO1.
            for (FlavorClass e : EnumSet.allOf(FlavorClass.class)) {
                raxMap.put(e.getRaxClass(), e);
                policyMap.put(e.getPolicyClass(), e);
            }
        }

        public String raxClass;
        public String policyClass;
        public String displayName;

        FlavorClass(String raxClass, String policyClass, String displayName) {
            this.raxClass = raxClass;
            this.policyClass = policyClass;
            this.displayName = displayName;
        }

        public String getRaxClass() {
            return raxClass;
        }

        public String getPolicyClass() {
            return policyClass;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Exact match on the raxClass string: "standard1" returns STANDARD, while "Standard" or
         * null returns null.
         */
        public static FlavorClass getByRaxClass(String raxClass) {
            FlavorClass fc = raxMap.get(raxClass);
            return fc;
        }

        /**
         * Returns only the last declared constant for a shared policy class, so "io_flavor"
         * returns ONMETALIO1 and never IO. For a policy class used once, such as
         * "standard_flavor", the result is unique.
         */
        public static FlavorClass getByPolicyClass(String policyClass) {
            FlavorClass fc = policyMap.get(policyClass);
            return fc;
        }
    }

    // defines for the flavors table
    public static final String FLAVORS_TABLE = "flavors";
    public static final String FLAVORS_ID = "_id";
    public static final String FLAVORS_RS_ID = "flavors_rs_id";
    public static final String FLAVORS_REGION = "flavors_region";
    public static final String FLAVORS_OWNER = "flavors_owner";
    public static final String FLAVORS_NAME = "flavors_name";
    public static final String FLAVORS_IS_FIRST_GEN = "flavors_is_first_gen";
    public static final String FLAVORS_RAM = "flavors_ram";
    public static final String FLAVORS_DISK = "flavors_disk";
    public static final String FLAVORS_VCPUS = "flavors_vcpus";
    public static final String FLAVORS_NETWORK_BANDWITH = "flavors_network_bandwith";
    public static final String FLAVORS_EPHEMERAL = "flavors_ephemeral";
    public static final String FLAVORS_DISK_IO = "flavors_disk_io";
    public static final String FLAVORS_CLASS = "flavors_class";
    public static final String FLAVORS_POLICY_CLASS = "flavors_policy_class";
    public static final String FLAVORS_RETIRED = "flavors_retired";

    // defines for the addresses table
    public static final String ADDRESSES_TABLE = "addresses";
    public static final String ADDRESSES_ID = "_id";
    public static final String ADDRESSES_SERVER_ID = "addresses_server_id";
    public static final String ADDRESSES_OWNER = "addresses_owner";
    public static final String ADDRESSES_VALUE = "addresses_value";
    public static final String ADDRESSES_VERSION = "addresses_version";
    public static final String ADDRESSES_NAME = "addresses_name";

    // defines for the volumes table
    public static final String VOLUMES_TABLE = "volumes";
    public static final String VOLUMES_ID = "_id";
    public static final String VOLUMES_RS_ID = "volumes_rs_id";
    public static final String VOLUMES_IMAGE_ID = "volumes_image_id";
    public static final String VOLUMES_REGION = "volumes_region";
    public static final String VOLUMES_OWNER = "volumes_owner";
    public static final String VOLUMES_AVAILABILITY_ZONE = "volumes_availability_zone";
    public static final String VOLUMES_SIZE = "volumes_size";
    public static final String VOLUMES_STATUS = "volumes_status";
    public static final String VOLUMES_DISPLAY_DESCRIPTION = "volumes_display_description";
    public static final String VOLUMES_VOLUME_TYPE = "volumes_volume_type";
    public static final String VOLUMES_NAME = "volumes_name";
    public static final String VOLUMES_BOOTABLE = "volumes_bootable";
    public static final String VOLUMES_ENCRYPTED = "volumes_encrypted";

    /**
     * Codes 1 and 3 only, with 2 unused; the name strings are lowercase, with a hyphen in
     * "in-use".
     */
    public enum VolumeStatus {
        AVAILABLE(1, "available"),
        INUSE(3, "in-use");

        public static SparseArray<VolumeStatus> codeMap = new SparseArray<>();
        public static HashMap<String, VolumeStatus> nameMap = new HashMap<>();

        static {
            for (VolumeStatus e : EnumSet.allOf(VolumeStatus.class)) {
                codeMap.put(e.getCode(), e);
                nameMap.put(e.getName(), e);
            }
        }

        public String name;
        public int code;

        VolumeStatus(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static VolumeStatus getByCode(int code) {
            return codeMap.get(code);
        }

        /**
         * Needs the exact hyphenated, lowercase form: "in-use" returns INUSE, while "INUSE" or
         * "in_use" returns null.
         */
        public static VolumeStatus getByName(String name) {
            return nameMap.get(name);
        }
    }


    // defines for the limits table
    public static final String LIMITS_TABLE = "limits";
    public static final String LIMITS_ID = "_id";
    public static final String LIMITS_OWNER = "limits_owner";
    public static final String LIMITS_REGION = "limits_region";
    public static final String LIMITS_MAX_TOTAL_RAM_SIZE = "limits_max_total_ram_size";
    public static final String LIMITS_MAX_TOTAL_INSTANCES = "limits_max_total_instances";
    public static final String LIMITS_TOTAL_RAM_USED = "limits_total_ram_used";
    public static final String LIMITS_TOTAL_INSTANCES_USED = "limits_total_instances_used";

    // defines for the attachments table
    public static final String ATTACHMENTS_TABLE = "attachments";
    public static final String ATTACHMENTS_ID = "_id";
    public static final String ATTACHMENTS_RS_ID = "attachments_rs_id";
    public static final String ATTACHMENTS_SERVER_RS_ID = "attachments_server_rs_id";
    public static final String ATTACHMENTS_VOLUME_RS_ID = "attachments_volume_rs_id";

    /**
     * Wrapper for data on class rules for an Image
     */
    static public class FlavorClassData {

        /**
         * Grammar for a rule set: tokens separated by ",", where a leading "!" excludes a class
         * and "*" stands for every class. For example, "*,!onmetal" allows everything except
         * onmetal, and the rule below also excludes onmetal2.
         */
        public static final String CHAR_DELIMITER = ",";
        public static final String CHAR_WILDCARD = "*";
        public static final String CHAR_NOT = "!";

        /**
         * Keeps the raw string as given. The two lists hold the parsed result and are only filled
         * in the constructor.
         */
        public String mRuleSet;
        public ArrayList<String> mFlavorClassesAllowed;
        public ArrayList<String> mFlavorClassesNotAllowed;

        /**
         * A null rule set leaves both lists empty instead of throwing. A non-null one is parsed
         * right away, so the getters return the final lists once construction ends.
         */
        public FlavorClassData(String ruleSet) {
            mRuleSet = ruleSet;
            mFlavorClassesAllowed = new ArrayList<>();
            mFlavorClassesNotAllowed = new ArrayList<>();
            if(mRuleSet != null) {
                processRuleSet();
            }
        }

        private void processRuleSet() {
            // Tokens are not trimmed, so " !onmetal" (with a leading space) does not start with
            // "!" and is added to the allowed list as written. String.split drops trailing empty
            // tokens, but an empty token between two commas is still added to the allowed list.
            String classRules[] = mRuleSet.split(CHAR_DELIMITER);
            for(String rule : classRules) {
                if(rule.startsWith(CHAR_NOT)) {
                    // Checks the character after "!". For "!*", it records "*" at the front of the
                    // excluded list, and anything after the "*" is dropped; "!x" stores "x".
                    if(rule.startsWith(CHAR_WILDCARD, 1)) {
                        mFlavorClassesNotAllowed.add(0, CHAR_WILDCARD);
                    } else {
                        String flavorClass = rule.substring(1);
                        mFlavorClassesNotAllowed.add(flavorClass);
                    }
                } else {
                    if(rule.startsWith(CHAR_WILDCARD)) {
                        // Any token that starts with "*" counts as the wildcard, and anything
                        // after it is dropped. Inserting at index 0 keeps the wildcard first in
                        // the list, ahead of classes already added.
                        mFlavorClassesAllowed.add(0, CHAR_WILDCARD);
                    } else {
                        mFlavorClassesAllowed.add(rule);
                    }
                }
            }

            // if onmetal is excluded, also exclude onmetal2
            if(mFlavorClassesNotAllowed.contains(FlavorClass.ONMETAL.getRaxClass())) {
                if(!mFlavorClassesNotAllowed.contains(FlavorClass.ONMETAL2.getRaxClass())) {
                    mFlavorClassesNotAllowed.add(FlavorClass.ONMETAL2.getRaxClass());
                }
            }
        }

        /**
         * Returns this instance's own list rather than a copy, so a caller's changes show in later
         * calls; the same holds for the excluded list.
         */
        public ArrayList<String> getFlavorClassesAllowed() {
            return mFlavorClassesAllowed;
        }

        public ArrayList<String> getFlavorClassesNotAllowed() {
            return mFlavorClassesNotAllowed;
        }
    }

}
