/*
 * Keeps local user accounts and logins. It seeds two default accounts, checks typed passwords
 * against stored salted PBKDF2 strings, and creates, edits, renames and deletes users through the
 * DAO. Every suspend method does its DAO work on the IO dispatcher. After each write it starts a
 * detached coroutine that asks the sync manager to push to the cloud, so callers get their Result
 * before that sync finishes. Login pulls cloud users and seeds defaults first, then records the
 * session in the settings repository. hashPassword and matches share one string format, so a
 * change to one needs the same change in the other.
 */
package com.bridelix.app.data.local.repository

import com.bridelix.app.data.local.dao.UserDao
import com.bridelix.app.data.local.entity.UserEntity
import com.bridelix.app.data.sync.TursoSyncManager
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

@Singleton
class AuthRepository @Inject constructor(
    private val userDao: UserDao,
    private val settingsRepository: SettingsRepository,
    private val tursoSyncManager: TursoSyncManager
) {

    /**
     * The DAO's flow is taken once, when the repository is built, and every collector gets that
     * same object.
     */
    val allUsersFlow: Flow<List<UserEntity>> = userDao.getAllUsersFlow()

    /**
     * Seeds the default admin and super admin accounts if they are missing.
     */
    suspend fun ensureDefaultAdminExists() = withContext(Dispatchers.IO) {
        // Pull users from the cloud before seeding defaults
        tursoSyncManager.pullUsersOnlyFromCloud()

        // Seed main Admin
        val existingAdmin = userDao.getUserByUsername("admin")
        // Each default username is checked on its own, so only a missing row is inserted and a
        // repeated call adds nothing.
        if (existingAdmin == null) {
            val defaultAdmin = UserEntity(
                username = "admin",
                passwordHash = hashPassword("<ADMIN_PASSWORD>"),
                fullName = "Admin Manager",
                role = "ADMIN"
            )
            userDao.insertUser(defaultAdmin)
        }

        // Seed Super Admin
        val existingSuperAdmin = userDao.getUserByUsername("morgan")
        if (existingSuperAdmin == null) {
            val superAdmin = UserEntity(
                username = "morgan",
                passwordHash = hashPassword("<SUPER_ADMIN_PASSWORD>"),
                fullName = "Super Admin (Morgan)",
                role = "SUPER_ADMIN"
            )
            userDao.insertUser(superAdmin)
        }
    }

    /**
     * The order is cloud user pull and seeding, then lookup, password check, possible rehash,
     * session save and a background sync.
     */
    suspend fun authenticate(username: String, password: String): Result<UserEntity> = withContext(Dispatchers.IO) {
        ensureDefaultAdminExists()
        // Only the username is trimmed here; how the lookup treats letter case is up to the DAO.
        val cleanUsername = username.trim()
        
        val user = userDao.getUserByUsername(cleanUsername)
            ?: return@withContext Result.failure(Exception("Username '$cleanUsername' not found."))

        // Passwords are stored trimmed, so the typed one is trimmed before the check.
        if (!matches(user.passwordHash, password.trim())) {
            return@withContext Result.failure(Exception("Invalid password. Please try again."))
        }
        // An account stored before passwords were hashed holds its password itself; it is hashed now.
        if (!user.passwordHash.startsWith(HASH_PREFIX)) userDao.updatePassword(user.username, hashPassword(password.trim()))

        // Save session
        settingsRepository.setLoginState(true, user.fullName, user.username, user.role)

        // Sync with cloud on every login
        triggerPostLoginSync()

        // This is the row read before any rehash, so its passwordHash may still be in the older
        // unprefixed form.
        Result.success(user)
    }

    fun triggerPostLoginSync() {
        // Each call builds a new scope tied to no lifecycle, so the sync outlives the caller and
        // its failures never reach the returned Result.
        CoroutineScope(Dispatchers.IO).launch {
            tursoSyncManager.performTursoSync()
        }
    }

    suspend fun createUser(username: String, password: String, fullName: String, role: String): Result<Unit> = withContext(Dispatchers.IO) {
        val cleanUsername = username.trim()
        // The username is tested after trimming, so "  " is rejected; " ana " is stored as "ana".
        if (cleanUsername.isBlank()) {
            return@withContext Result.failure(Exception("Username cannot be empty."))
        }
        // A password of only spaces is rejected; " pw " passes and is hashed as "pw".
        if (password.isBlank()) {
            return@withContext Result.failure(Exception("Password cannot be empty."))
        }

        val existing = userDao.getUserByUsername(cleanUsername)
        if (existing != null) {
            return@withContext Result.failure(Exception("Username '$cleanUsername' already exists."))
        }

        // With a blank fullName and username " ana ", the row gets username "ana" and fullName
        // "ana".
        val newUser = UserEntity(
            username = cleanUsername,
            passwordHash = hashPassword(password.trim()),
            fullName = fullName.ifBlank { cleanUsername }.trim(),
            role = role
        )
        userDao.insertUser(newUser)
        
        // Push to Turso Cloud in the background
        CoroutineScope(Dispatchers.IO).launch {
            tursoSyncManager.performTursoSync()
        }
        
        Result.success(Unit)
    }

    suspend fun deleteUser(username: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Both default usernames are refused in any letter case, for example "ADMIN".
        if (username.equals("morgan", ignoreCase = true) || username.equals("admin", ignoreCase = true)) {
            return@withContext Result.failure(Exception("Cannot delete primary system administrator."))
        }
        userDao.deleteUser(username)
        
        // Remove from Turso Cloud and push database changes
        CoroutineScope(Dispatchers.IO).launch {
            // This runs after the local delete and after the Result is returned: the cloud row is
            // removed first, then the full sync runs.
            tursoSyncManager.deleteUserFromCloud(username)
            tursoSyncManager.performTursoSync()
        }
        
        Result.success(Unit)
    }

    suspend fun updateUser(oldUsername: String, newUsername: String, newPassword: String, newFullName: String, newRole: String): Result<Unit> = withContext(Dispatchers.IO) {
        val cleanNewUsername = newUsername.trim()
        if (cleanNewUsername.isBlank()) {
            return@withContext Result.failure(Exception("Username cannot be empty."))
        }
        if (newPassword.isBlank()) {
            return@withContext Result.failure(Exception("Password cannot be empty."))
        }

        // The edit dialog hands back the stored hash when the password was not retyped.
        val storedHash = userDao.getUserByUsername(oldUsername)?.passwordHash

        // If username changed, check if new username already exists
        if (!oldUsername.equals(cleanNewUsername, ignoreCase = true)) {
            // A change in letter case alone, such as "ana" to "Ana", does not count as a rename,
            // so there is no taken check and no delete here.
            val existing = userDao.getUserByUsername(cleanNewUsername)
            if (existing != null) {
                return@withContext Result.failure(Exception("Username '$cleanNewUsername' is already taken."))
            }
            // Remove the row stored under the old username
            userDao.deleteUser(oldUsername)
        }

        // The row is built only from these four arguments, so any other UserEntity fields take
        // their defaults.
        val updatedUser = UserEntity(
            username = cleanNewUsername,
            passwordHash = if (newPassword == storedHash) newPassword else hashPassword(newPassword.trim()),
            fullName = newFullName.ifBlank { cleanNewUsername }.trim(),
            role = newRole
        )
        userDao.insertUser(updatedUser)
        
        // Push changes to Turso cloud
        CoroutineScope(Dispatchers.IO).launch {
            tursoSyncManager.performTursoSync()
        }
        
        Result.success(Unit)
    }

    suspend fun getUserByUsername(username: String): UserEntity? = withContext(Dispatchers.IO) {
        userDao.getUserByUsername(username)
    }

    /** Whether [password] is the one stored for [username]. */
    suspend fun verifyPassword(username: String, password: String): Boolean = withContext(Dispatchers.IO) {
        // An unknown username gives false rather than an error.
        userDao.getUserByUsername(username)?.let { matches(it.passwordHash, password.trim()) } ?: false
    }

    suspend fun updatePassword(username: String, newPassword: String) = withContext(Dispatchers.IO) {
        // There is no blank check here. The value is trimmed and hashed the same way as in
        // createUser.
        userDao.updatePassword(username, hashPassword(newPassword.trim()))
        CoroutineScope(Dispatchers.IO).launch {
            tursoSyncManager.performTursoSync()
        }
    }

    private companion object {
        /**
         * Values without this prefix are treated as plain passwords by matches and are rehashed on
         * the next successful login.
         */
        const val HASH_PREFIX = "pbkdf2:"

        /** A salted PBKDF2 hash, stored as "pbkdf2:iterations:salt:hash" with Base64 salt and hash. */
        fun hashPassword(
            password: String,
            salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) },
            iterations: Int = 100_000
        ): String {
            // The 256-bit key length gives a 32-byte hash. The salt is freshly random on each
            // default call, so hashing the same password twice yields different strings.
            val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(PBEKeySpec(password.toCharArray(), salt, iterations, 256)).encoded
            val base64 = Base64.getEncoder()
            // For example, with 100000 iterations the result is "pbkdf2:100000:", then 24 Base64
            // characters of salt, ":", and 44 Base64 characters of hash.
            return "$HASH_PREFIX$iterations:${base64.encodeToString(salt)}:${base64.encodeToString(hash)}"
        }

        fun matches(stored: String, password: String): Boolean {
            // Unprefixed values are compared as plain text.
            if (!stored.startsWith(HASH_PREFIX)) return stored == password
            // The split gives iterations, salt and hash. Only the first two are destructured, and
            // the hash is checked by rebuilding the whole string.
            val (iterations, salt) = stored.removePrefix(HASH_PREFIX).split(':')
            val typed = hashPassword(password, Base64.getDecoder().decode(salt), iterations.toInt())
            // The typed string reuses the stored iterations and salt, so the two strings are
            // byte-equal exactly when the hashes match.
            return MessageDigest.isEqual(stored.toByteArray(), typed.toByteArray())
        }
    }
}
