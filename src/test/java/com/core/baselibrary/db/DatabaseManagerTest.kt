/*
 * Exercises DatabaseManager, its DAOs and the AppState helpers built on them, using the SQLite
 * file that Robolectric provides. State persists from test to test, so each test either uses keys
 * of its own or clears the tables it reads before starting. The first test saves, updates and
 * deletes one user config through AppState and reads the row back through a separate DAO on its
 * own connection. The others cover offset and count paging, one generic DAO class serving two
 * entities, and UserDao's update and delete.
 */
package com.core.baselibrary.db

import android.database.sqlite.SQLiteDatabase
import com.core.baselibrary.dao.UserConfigDao
import com.core.baselibrary.dao.UserDao
import com.core.baselibrary.modle.UserConfigModel
import com.core.baselibrary.modle.UserInfoModel
import com.core.baselibrary.util.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseManagerTest {

    @Test
    fun userConfigSavedThroughAppStateIsFoundByAFreshDao() {
        // The three-argument constructor leaves state unset.
        AppState.saveUserConfig(UserConfigModel("user_token42", "abc", 1000L))
        // A number never written reads back as null, not 0.
        assertNull(AppState.findUserConfig("user_token42")!!.state)
        // A second save of the key updates its row instead of adding one.
        AppState.saveUserConfig(UserConfigModel("user_token42", "def", 2000L, 1))

        // A new DAO on a new connection to the file (the manager is opened once per JVM, in the
        // data folder of the first test that used it).
        val path = DatabaseManager::class.java.getDeclaredField("dbPath").apply { isAccessible = true }
            .get(DatabaseManager.getInstance()) as String
        val dao = UserConfigDao()
        // init binds the DAO to the model class and to a fresh connection opened on the same file,
        // bypassing the manager.
        dao.init(UserConfigModel::class.java, SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE))
        // A model with only the key set matches rows by that key.
        val rows = dao.queryByExample(UserConfigModel("user_token42"))
        // Exactly one row means the second save replaced the first.
        assertEquals(1, rows.size)
        assertEquals("def", rows[0].content)
        assertEquals(2000L, rows[0].time)
        // State 1 comes from the four-argument constructor used in the second save.
        assertEquals(1, rows[0].state)

        assertEquals("def", AppState.findUserConfig("user_token42")?.content)
        // A model holding only the key is enough to delete its row.
        AppState.deleteUserConfig(UserConfigModel("user_token42"))
        assertNull(AppState.findUserConfig("user_token42"))
    }

    @Test
    fun queryWithLimitPagesInOrderAndClearEmptiesTheTable() {
        // Clears rows that earlier tests may have left, so the counts below are exact.
        AppState.clearUserConfigs()
        // Times are 1000, 2000 and 3000 for k1 to k3.
        for (i in 1..3) AppState.saveUserConfig(UserConfigModel("k$i", "v$i", i * 1000L))
        val dao = DatabaseManager.getInstance().getDao(UserConfigDao::class.java, UserConfigModel::class.java)

        // Ordered by time descending the rows are k3, k2, k1. Offset 1 with count 1 skips k3 and
        // returns k2 alone.
        val page = dao.queryWithLimit(UserConfigModel(), "time desc", 1, 1)
        assertEquals(listOf("k2"), page.map { it.key })
        // Without a count the offset is ignored too: every row comes back.
        assertEquals(3, dao.queryWithLimit(UserConfigModel(), null, 1, null).size)

        AppState.clearUserConfigs()
        assertTrue(dao.queryByExample(UserConfigModel()).isEmpty())
    }

    /** A DAO class written for any entity; its tables are made by UserConfigDao and UserDao. */
    class AnyEntityDao<M> : BaseDao<M>() {
        /**
         * An empty create statement means this DAO defines no table of its own.
         */
        override fun getCreateTableSql(): String = ""
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun oneDaoClassServesEachEntityOnItsOwnTable() {
        val manager = DatabaseManager.getInstance()
        // The user table is cleared through its own DAO first, so the later read sees only the row
        // inserted here.
        manager.getDao(UserDao::class.java, UserInfoModel::class.java).clear()
        AppState.clearUserConfigs()
        // A class literal cannot carry a type argument, hence the unchecked cast to the typed DAO
        // class.
        val users = manager.getDao(AnyEntityDao::class.java as Class<AnyEntityDao<UserInfoModel>>, UserInfoModel::class.java)
        val configs = manager.getDao(AnyEntityDao::class.java as Class<AnyEntityDao<UserConfigModel>>, UserConfigModel::class.java)

        // insert returns a positive row id on success.
        assertTrue(users.insert(UserInfoModel("7", "seven")) > 0)
        assertTrue(configs.insert(UserConfigModel("any_key", "v")) > 0)
        // Reading through UserDao shows the generic DAO wrote to the user table.
        assertEquals("seven", manager.getDao(UserDao::class.java, UserInfoModel::class.java).queryFirst()?.nickName)
        assertEquals("v", AppState.findUserConfig("any_key")?.content)
        users.clear()
        configs.clear()
    }

    @Test
    fun userDaoKeepsOneUserAndUpdatesIt() {
        val dao = DatabaseManager.getInstance().getDao(UserDao::class.java, UserInfoModel::class.java)
        assertTrue(dao.saveUserInfo(UserInfoModel("1", "first", 0, "", "")))
        assertTrue(dao.saveUserInfo(UserInfoModel("2", "second", 0, "", "")))
        // After two saves the first row read is user "2".
        assertEquals("2", dao.queryFirst()?.uid)

        // The update model sets only uid and nickName.
        assertTrue(dao.update(UserInfoModel("2", nickName = "renamed")))
        val user = dao.queryFirst()!!
        assertEquals("renamed", user.nickName)
        // sex reads back as 0, as it was saved.
        assertEquals(0, user.sex)

        // delete returns the number of rows removed, here 1.
        assertEquals(1, dao.delete(user))
        assertNull(dao.queryFirst())
    }
}
