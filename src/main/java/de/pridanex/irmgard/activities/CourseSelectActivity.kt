/*
 * Lists the courses from the shared data holder. When an enabled course is tapped, it stores that
 * course as the current one and opens package selection. The toolbar menu also offers a way to
 * open the legal notice screen.
 */
package de.pridanex.irmgard.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.adapters.CourseAdapter

// allows the user to select a course, which then leads to the package selection
class CourseSelectActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_select)
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        val listView = findViewById<ListView>(R.id.lvCourses)
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long -> viewItemClick(position) }
        // The adapter gets an array built from the same courses list that viewItemClick indexes,
        // so a list position maps directly to a course index.
        val courses =
            App.get().data.common.courses.toTypedArray()
        val adapter = CourseAdapter(this, courses)
        listView.adapter = adapter
    }

    private fun viewItemClick(position: Int) {
        // Taps on disabled courses are ignored: nothing is stored and no screen opens.
        if (!App.get().data.common.courses[position].isEnabled) return
        val course = App.get().data.common.courses[position]
        // Set before startActivity so the next screen finds the chosen course in the shared data
        // holder.
        App.get().data.currentCourse = course
        val intent = Intent(this, PackageSelectActivity::class.java)
        startActivity(intent)
    }

    // creates legal notice button
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.legal_notice_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // opens the legal notice
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.btnLegalNotice) {
            val intent = Intent(this, LegalNoticeActivity::class.java)
            startActivity(intent)
        }
        // The super call's result is returned even after the legal notice was opened, so this
        // method does not report the item as consumed.
        return super.onOptionsItemSelected(item)
    }
}
