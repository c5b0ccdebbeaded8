/*
 * Lets the user pick one community member and returns that member to the caller. onCreate injects
 * the repository and sets up the list. It then loads the members on the default threads and turns
 * each member into a row that calls pick when tapped. pick sets an OK result carrying the member
 * and finishes the activity. onDestroy clears the subscription.
 */
package prilatia.net.optixapp.connect.directory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.fragments.ListRowAdapter
import prilatia.net.optixapp.utilities.rx.withDefaultThreading

/** Lists the community's members; the one picked goes back as EXTRA_PICKED_MEMBER. */
class DirectoryPickerActivity : GenericActivity() {

    @Inject
    lateinit var connectRepository: ConnectRepository

    private val disposables = CompositeDisposable()
    private val adapter = ListRowAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before the getMembers call below, which reads connectRepository.
        appComponent.inject(this)
        setContentView(R.layout.activity_toolbar_list)
        setupDefaultToolbar(R.string.directory_picker_title)

        val list = findViewById<RecyclerView>(R.id.list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        disposables.add(connectRepository.getMembers()
            .withDefaultThreading()
            .subscribe({ members ->
                adapter.setRows(members.map { member ->
                    ListRowAdapter.Row("${member.name} ${member.surname}", null) { pick(member) }
                })
            }, { showErrorMessage(it, null) }))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun pick(member: Member) {
        // Member is Parcelable, so the whole object can travel in the result intent.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_PICKED_MEMBER, member))
        finish()
    }

    companion object {
        val EXTRA_PICKED_MEMBER = "picked_member"

        fun getStartingIntent(context: Context) = Intent(context, DirectoryPickerActivity::class.java)
    }
}
