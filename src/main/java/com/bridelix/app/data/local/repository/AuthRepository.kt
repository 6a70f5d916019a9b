package com.bridelix.app.data.local.repository

import com.bridelix.app.data.local.dao.UserDao
import com.bridelix.app.data.local.entity.UserEntity
import com.bridelix.app.data.sync.TursoSyncManager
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

    val allUsersFlow: Flow<List<UserEntity>> = userDao.getAllUsersFlow()

    /**
     * Seeds the default admin and super admin accounts if they are missing.
     */
    suspend fun ensureDefaultAdminExists() = withContext(Dispatchers.IO) {
        // Pull users from the cloud before seeding defaults
        tursoSyncManager.pullUsersOnlyFromCloud()

        // Seed main Admin
        val existingAdmin = userDao.getUserByUsername("admin")
        if (existingAdmin == null) {
            val defaultAdmin = UserEntity(
                username = "admin",
                passwordHash = "<ADMIN_PASSWORD>",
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
                passwordHash = "<SUPER_ADMIN_PASSWORD>",
                fullName = "Super Admin (Morgan)",
                role = "SUPER_ADMIN"
            )
            userDao.insertUser(superAdmin)
        }
    }

    suspend fun authenticate(username: String, password: String): Result<UserEntity> = withContext(Dispatchers.IO) {
        ensureDefaultAdminExists()
        val cleanUsername = username.trim()
        
        val user = userDao.getUserByUsername(cleanUsername)
            ?: return@withContext Result.failure(Exception("Username '$cleanUsername' not found."))

        if (user.passwordHash != password) {
            return@withContext Result.failure(Exception("Invalid password. Please try again."))
        }

        // Save session
        settingsRepository.setLoginState(true, user.fullName, user.username, user.role)

        // Sync with cloud on every login
        triggerPostLoginSync()

        Result.success(user)
    }

    fun triggerPostLoginSync() {
        CoroutineScope(Dispatchers.IO).launch {
            tursoSyncManager.performTursoSync()
        }
    }

    suspend fun createUser(username: String, password: String, fullName: String, role: String): Result<Unit> = withContext(Dispatchers.IO) {
        val cleanUsername = username.trim()
        if (cleanUsername.isBlank()) {
            return@withContext Result.failure(Exception("Username cannot be empty."))
        }
        if (password.isBlank()) {
            return@withContext Result.failure(Exception("Password cannot be empty."))
        }

        val existing = userDao.getUserByUsername(cleanUsername)
        if (existing != null) {
            return@withContext Result.failure(Exception("Username '$cleanUsername' already exists."))
        }

        val newUser = UserEntity(
            username = cleanUsername,
            passwordHash = password.trim(),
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
        if (username.equals("morgan", ignoreCase = true) || username.equals("admin", ignoreCase = true)) {
            return@withContext Result.failure(Exception("Cannot delete primary system administrator."))
        }
        userDao.deleteUser(username)
        
        // Remove from Turso Cloud and push database changes
        CoroutineScope(Dispatchers.IO).launch {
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

        // If username changed, check if new username already exists
        if (!oldUsername.equals(cleanNewUsername, ignoreCase = true)) {
            val existing = userDao.getUserByUsername(cleanNewUsername)
            if (existing != null) {
                return@withContext Result.failure(Exception("Username '$cleanNewUsername' is already taken."))
            }
            // Remove the row stored under the old username
            userDao.deleteUser(oldUsername)
        }

        val updatedUser = UserEntity(
            username = cleanNewUsername,
            passwordHash = newPassword.trim(),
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

    suspend fun updatePassword(username: String, newPassword: String) = withContext(Dispatchers.IO) {
        userDao.updatePassword(username, newPassword)
        CoroutineScope(Dispatchers.IO).launch {
            tursoSyncManager.performTursoSync()
        }
    }

}
