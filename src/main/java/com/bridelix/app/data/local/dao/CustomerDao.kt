/*
 * Room queries over customers: a name-sorted live list, a substring search and an exact phone
 * lookup.
 */
package com.bridelix.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bridelix.app.data.local.entity.CustomerEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomerDao {
    @Query("SELECT * FROM customers ORDER BY name ASC")
    fun getAllCustomers(): Flow<List<CustomerEntity>>

    /**
     * Matches the substring anywhere in the name or the phone number. An empty query becomes '%%'
     * and returns every customer.
     */
    @Query("SELECT * FROM customers WHERE name LIKE '%' || :query || '%' OR phone_number LIKE '%' || :query || '%' ORDER BY name ASC")
    fun searchCustomers(query: String): Flow<List<CustomerEntity>>

    /**
     * Exact match only. If several rows share a phone, LIMIT 1 returns just one of them.
     */
    @Query("SELECT * FROM customers WHERE phone_number = :phone LIMIT 1")
    suspend fun getCustomerByPhone(phone: String): CustomerEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomer(customer: CustomerEntity): Long

    /**
     * One-shot snapshot, unsorted.
     */
    @Query("SELECT * FROM customers")
    suspend fun getAllCustomersDirect(): List<CustomerEntity>
}
