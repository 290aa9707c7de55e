package com.pridalio.android.gamebase.util

import android.util.Base64
import com.pridalio.android.gamebase.base.log.Logger
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * 16진수(Hex) 문자열을 UTF-8 문자열로 디코딩하기 위한 함수
 */
internal val hexToStringFunc: (String) -> String = { hex -> String(hex.hexToBytes(), Charsets.UTF_8) }

/**
 * appId 뒤에 붙는 Secret Key 접미사(Hex)를 반환하는 함수
 */
internal val launchingSecretKeySuffixSupplier: () -> String = { "2140233435" }

/**
 * appId 에 Secret Key 접미사를 붙여 Launching 데이터 복호화에 사용되는 password 를 만드는 함수
 */
internal val appIdToSecretKeyFunc: (String) -> String = { appId ->
    appId + hexToStringFunc(launchingSecretKeySuffixSupplier())
}

/**
 * Launching 데이터 중 암호화 되어 있는 필드의 경로 목록
 */
private val secureDataPaths: List<String> = listOf(
    "launching.tcgbClient.stability.appKey",
    "tcProduct.*.appKey",
    "launching.app.idP.*.clientSecret",
    "launching.app.idP.line.channels.[].clientSecret",
    "launching.tcgbClient.forceRemoteSettings.log.appKeyIndicator",
    "launching.tcgbClient.forceRemoteSettings.log.appKeyLog",
)

/**
 * appId 값을 기반으로 Launching 내부 암호화 데이터의 암호를 해제하는 함수를 반환하는 함수
 */
private val decryptorFactory: (String) -> (String) -> String? = { appId ->
    { input ->
        decryptWithAppId(input, appId)
    }
}

/**
 * Mutates this object in place; each path is split on "." and applied in list order.
 */
internal fun JSONObject.updateJsonObject(targetList: List<String>, funcUpdate: (String) -> String?): String {
    targetList.forEach { target ->
        updateAtPath(funcUpdate, this, target.split("."), 0)
    }

    return toString()
}

private fun updateAtPath(funcUpdate: (String) -> String?, json: JSONObject, list: List<String>, i: Int) {
    if (list.isEmpty()) return
    val paramOrKey = list[i]
    // The last path segment is the key whose string value is replaced.
    if (list.size - 1 == i) {
        // 경로 list 의 끝까지 도달한 경우
        if (json.has(paramOrKey)) {
            try {
                val data = json.getString(paramOrKey)
                // A null result from funcUpdate removes the key, because org.json drops a mapping
                // put with null.
                json.put(paramOrKey, funcUpdate(data))
            } catch (e: Exception) {
            }
        }
    } else {
        // 현재 경로에서 다음 경로가 Array 타입이거나 Object 타입 인지 확인하고 자식 객체를 순회한다.
        val type = if (list.size > i + 1) {
            // The kind of child is decided by the next segment: "[]" means an array of objects.
            if (list[i + 1] == "[]") JsonChildType.ARRAY else JsonChildType.OBJECT
        } else {
            JsonChildType.OBJECT
        }

        if (json.has(paramOrKey)) {
            when (type) {
                // "key" : [{child1}, {child2}, ... ] 형태의 경로
                JsonChildType.ARRAY -> {
                    val childAry = json.getJSONArray(paramOrKey)
                    for (index in 0 until childAry.length()) {
                        val childObj = childAry.getJSONObject(index)
                        // Skips the "[]" segment, e.g. "channels.[].clientSecret" resumes at
                        // "clientSecret" inside each element.
                        updateAtPath(funcUpdate, childObj, list, i + 2)
                    }
                }
                // "key" : {child0} 형태의 경로
                else -> {
                    try {
                        val child = json.getJSONObject(paramOrKey)
                        updateAtPath(funcUpdate, child, list, i + 1)
                    } catch (e: Exception) {
                    }
                }
            }
        }

        // A "*" segment applies the rest of the path to every child object of the current object.
        when (paramOrKey) {
            // "key" : { child1: {}, child2: {}, ...} 형태의 경로
            // 상위 Object 안의 모든 하위 Object 를 다음 경로로 사용한다.
            "*" -> {
                val itr = json.keys()
                while (itr.hasNext()) {
                    val childObj = json.getJSONObject(itr.next())
                    updateAtPath(funcUpdate, childObj, list, i + 1)
                }
            }
            else -> {
            }
        }
    }
}

internal fun ByteArray.encodeHex(): String {
    val hexString = StringBuilder()
    for (i in this.indices) {
        // toHexString sign-extends negative bytes, e.g. -128 gives "ffffff80" and the last two
        // chars are "80"; 10 gives "0a" after the "0" prefix.
        val hex = "0" + Integer.toHexString(this[i].toInt())
        hexString.append(hex.substring(hex.length - 2))
    }
    return hexString.toString()
}

/**
 * Reads two hex digits per byte, e.g. "7f00" gives [0x7f, 0x00].
 */
internal fun String.hexToBytes(): ByteArray = chunked(2).map { it.toInt(16).toByte() }.toByteArray()

internal fun decryptBase64Aes(input: String, password: String): String? {
    val data = try {
        Base64.decode(input, Base64.DEFAULT)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.w("EncryptUtil", "Failed to decode Base64 : ${e.message}")
        return null
    }
    val dataSize = data.size

    // Expected layout: fixed markers at bytes 8..15 and at the 4 bytes before the last 12,
    // ciphertext between them, and the last 8 bytes as salt.
    val header1 = data.sliceArray(8..11).encodeHex()
    val header2 = data.sliceArray(12..15).encodeHex()
    val header3 = data.sliceArray(dataSize - 12..dataSize - 9).encodeHex()

    // Data without all three markers is rejected and yields null.
    if (header1 == "24393921" && header2 == "6d6e5f65" && header3 == "53286b23") {
        val salt = data.sliceArray(dataSize - 8 until dataSize)
        val encrypted = data.sliceArray(16 until dataSize - 12)

        val factory: SecretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit")
        // Derives 384 bits (48 bytes) with 325 iterations, split into a 32-byte AES-256 key and a
        // 16-byte IV.
        val rawKeyIv = factory.generateSecret(
            PBEKeySpec(password.toCharArray(), salt, 325, 256 + 128)
        ).encoded

        val key = rawKeyIv.sliceArray(0 until 32)
        val iv = rawKeyIv.sliceArray(32 until 48)
        val ivSpec = IvParameterSpec(iv)
        val secretKey = SecretKeySpec(key, "AES")

        var decrypted: String? = null
        try {
            val cipher = Cipher.getInstance(
                StringBuilder().also { it.append("AES"); it.append("/CBC/PKCS7Padding") }.toString()
            )
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
            // Any cipher or padding failure leaves the result null.
            decrypted = String(cipher.doFinal(encrypted), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("EncryptUtil", "Failed to decrypt : ${e.message}")
        }
        return decrypted
    } else {
        Logger.w("EncryptUtil", "This is wrong encrypted string!")
    }

    return null
}

/**
 * 입력된 password 를 실제 복호화에 사용되는 password 로 변환한 뒤 복호화 한다.
 *
 * input : 암호화된 데이터(base64)
 * passwordBase : 변환 전의 password
 * passwordConvertFunc : passwordBase 를 실제 복호화에 사용되는 password 로 변경 해 주는 함수
 */
internal fun decryptWithConvertedPassword(
    input: String,
    passwordBase: String,
    passwordConvertFunc: (String) -> String
): String? {
    return decryptBase64Aes(input, passwordConvertFunc(passwordBase))
}

internal fun decryptLaunchingData(launchingData: String?, appId: String): String? {
    // A null input returns null; otherwise every listed path is decrypted with a password built
    // from appId.
    return launchingData?.updateJsonPaths(secureDataPaths, decryptorFactory(appId))
}

internal fun String.updateJsonPaths(targetList: List<String>, funcUpdate: (String) -> String?): String {
    return JSONObject(this).updateJsonObject(targetList, funcUpdate)
}

internal fun decryptWithAppId(input: String, appId: String): String? {
    // The password is appId followed by the UTF-8 decoded hex suffix.
    return decryptWithConvertedPassword(input, appId, appIdToSecretKeyFunc)
}

/**
 * Stability 데이터 복호화에 사용되는 기본 Password (Hex)
 */
internal val defaultStabilityPasswordSupplier: () -> String = { "42307326243573644034" }

internal fun decryptWithHexPassword(input: String, passwordHex: String = defaultStabilityPasswordSupplier()): String? {
    // The hex password is decoded to UTF-8 text before key derivation.
    return decryptWithConvertedPassword(input, passwordHex, hexToStringFunc)
}

private enum class JsonChildType { ARRAY, OBJECT }
