/*
 * Loads and validates the profile list bundled in the app's assets and turns each entry into an
 * immutable GlueProfile. load reads glue_profiles.json up to 64 KiB and requires version 2. It
 * then checks each profile's id, name, code, variants and target texture, and calls
 * parseRemoteBundle for each declared variant when the source is remote_zip. Any broken rule
 * throws a plain Exception with a user-facing message, so one bad entry rejects the whole list.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One validated profile. The two bundle fields are null unless the profile has a remote_zip
 * source.
 */
public final class GlueProfile
{
  public final String id;
  public final String name;
  public final String bundleCode;
  public final String keywords;
  /**
   * Set when the variants array contains "ff". A loaded profile has at least one of this flag and
   * hasFfMaxVariant set.
   */
  public final boolean hasFfVariant;
  public final boolean hasFfMaxVariant;
  public final String targetTexture;
  /**
   * Non-null only for a remote_zip source with the ff variant present.
   */
  public final BundleInfo ffRemoteBundle;
  public final BundleInfo ffMaxRemoteBundle;
  
  public GlueProfile(String id, String name, String bundleCode, String keywords, boolean hasFfVariant, boolean hasFfMaxVariant, String targetTexture, BundleInfo ffRemoteBundle, BundleInfo ffMaxRemoteBundle)
  {
    this.id = id;
    this.name = name;
    this.bundleCode = bundleCode;
    this.keywords = keywords;
    this.hasFfVariant = hasFfVariant;
    this.hasFfMaxVariant = hasFfMaxVariant;
    this.targetTexture = targetTexture;
    this.ffRemoteBundle = ffRemoteBundle;
    this.ffMaxRemoteBundle = ffMaxRemoteBundle;
  }
  
  /**
   * Exact, case-sensitive match against seven fixed names. A null or empty name is not known.
   */
  public static boolean isKnownTexture(String textureName)
  {
    return ("IceWall_BunKer_New_Colorfest".equals(textureName) 
      || "IceWall_Bunker_New_BIS_D".equals(textureName) 
      || "IceWall_Bunker_New_Thug_D".equals(textureName) 
      || "IceWall_Bunker_New_Light_Darkness_D".equals(textureName) 
      || "IceWall_Bunker_New_Gemini_D".equals(textureName) 
      || "IceWall_Bunker_New_CSRank34_D".equals(textureName) 
      || "IceWall_Bunker_New_IIV_CT_D".equals(textureName));
  }
  
  public static List load(Context context) throws Exception
  {
    byte[] bytes;
    try (InputStream input = context.getAssets().open("glue_profiles.json")) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int read;
      while ((read = input.read(buffer)) > 0) {
        // Size is checked before writing, so the excess is never buffered. Exactly 65536 bytes
        // passes, while 65537 bytes throws.
        if (output.size() + read > 65536) {
          throw new Exception("Danh s\u00e1ch bom keo qu\u00e1 l\u1edbn");
        }
        output.write(buffer, 0, read);
      }
      bytes = output.toByteArray();
    }
    JSONObject root = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    // A missing version reads as -1 and is rejected like any value other than 2.
    if (root.optInt("version", -1) != 2) {
      throw new Exception("Phi\u00ean b\u1ea3n danh s\u00e1ch bom keo kh\u00f4ng h\u1ee3p l\u1ec7");
    }
    JSONArray profiles = root.getJSONArray("profiles");
    ArrayList profileList = new ArrayList();
    // Records targets already claimed, so each texture belongs to at most one profile.
    ArrayList<String> seenTextures = new ArrayList();
    for (int i = 0; i < profiles.length(); i++) {
      JSONObject object = profiles.getJSONObject(i);
      String profileId = object.getString("id").trim();
      String displayName = object.getString("name").trim();
      String bundleCode = object.getString("bundleCode").trim();
      // Ids are 3 to 60 lowercase letters, digits or underscores, for example "glue_01". Bundle
      // codes are exactly three digits, for example "042".
      if (!profileId.matches("[a-z0-9_]{3,60}") || displayName.isEmpty() || !bundleCode.matches("[0-9]{3}")) {
        throw new Exception("Profile bom keo kh\u00f4ng h\u1ee3p l\u1ec7");
      }
      JSONArray variants = object.getJSONArray("variants");
      boolean hasFf = false;
      boolean hasFfMax = false;
      for (int j = 0; j < variants.length(); j++) {
        String variant = variants.getString(j);
        // Unknown variant strings are ignored, and repeated ones only set the same flag again.
        hasFf |= "ff".equals(variant);
        hasFfMax |= "ffmax".equals(variant);
      }
      final String targetTexture = object.optString("targetTexture", "").trim();
      // Rejects a profile with neither variant, a missing or unknown texture, any textureNames
      // key, or a texture already taken.
      if ((!hasFf && !hasFfMax) || !isKnownTexture(targetTexture) || object.has("textureNames") || seenTextures.contains(targetTexture)) {
        throw new Exception("Profile bom keo thi\u1ebfu d\u1eef li\u1ec7u");
      }
      seenTextures.add(targetTexture);
      BundleInfo ffBundle = null;
      BundleInfo ffMaxBundle = null;
      final JSONObject source = object.optJSONObject("source");
      // With no source object, or a source whose type is installed_game or absent, both bundles
      // stay null.
      if (source != null) {
        String sourceType = source.optString("type", "installed_game").trim();
        if ("remote_zip".equals(sourceType)) {
          // Each declared variant needs its own object under source, or parseRemoteBundle throws.
          if (hasFf) {
            ffBundle = GlueProfile.parseRemoteBundle(bundleCode, source.optJSONObject("ff"));
          }
          if (hasFfMax) {
            ffMaxBundle = GlueProfile.parseRemoteBundle(bundleCode, source.optJSONObject("ffmax"));
          }
        } else if (!"installed_game".equals(sourceType)) {
          throw new Exception("Ngu\u1ed3n bundle bom keo kh\u00f4ng h\u1ee3p l\u1ec7");
        }
      }
      // Keywords are stored untrimmed and default to an empty string.
      profileList.add(new GlueProfile(profileId, displayName, bundleCode, object.optString("keywords", ""), hasFf, hasFfMax, targetTexture, ffBundle, ffMaxBundle));
    }
    // Requires 1 to 100 profiles. The count is checked only after every entry has parsed.
    if (!profileList.isEmpty() && profileList.size() <= 100) {
      return Collections.unmodifiableList(profileList);
    }
    throw new Exception("Danh s\u00e1ch bom keo r\u1ed7ng");
  }
  
  /**
   * Validates one variant's remote zip descriptor and returns it as a BundleInfo. A missing object
   * throws.
   */
  public static BundleInfo parseRemoteBundle(String bundleCode, JSONObject object) throws Exception
  {
    if (object == null) {
      throw new Exception("Thi\u1ebfu bundle t\u1eeb xa cho phi\u00ean b\u1ea3n game");
    }
    final String assetId = object.optString("assetId", "").trim();
    final String version = object.optString("version", "").trim();
    // Lowercased before matching, so an uppercase hex digest is accepted.
    final String sha256 = object.optString("sha256", "").trim().toLowerCase(Locale.ROOT);
    // A missing zipBytes defaults to -1, which fails the range check.
    final long zipBytes = object.optLong("zipBytes", -1L);
    // Backslashes become slashes first, so "a\b.bundle" is checked as "a/b.bundle".
    final String bundleEntry = object.optString("bundleEntry", "").trim().replace('\\', '/');
    // zipBytes must be 4 to 100663296 (96 MiB) inclusive.
    if (!assetId.matches("[A-Za-z0-9._-]{3,100}") || !version.matches("[A-Za-z0-9._-]{1,40}") || !sha256.matches("[a-f0-9]{64}") || zipBytes < 4L || zipBytes > 96L * 1024 * 1024) {
      throw new Exception("Thông tin bundle từ xa không hợp lệ");
    }
    // An empty entry skips both path checks and is stored empty.
    if (!bundleEntry.isEmpty()) {
      if (!FileUtils.isSafeEntryPath(bundleEntry)) {
        throw new Exception("Đường dẫn bundle từ xa không hợp lệ");
      }
      // With no slash, lastIndexOf returns -1 and the whole path is the name, e.g.
      // "a/b.bundle" gives "b.bundle".
      if (!GlueEditorUtils.isOptionalBundleName(bundleEntry.substring(bundleEntry.lastIndexOf('/') + 1), bundleCode)) {
        throw new Exception("Tên bundle từ xa không khớp profile");
      }
    }
    return new BundleInfo(assetId, version, sha256, zipBytes, bundleEntry);
  }
  
}
