package uz.androdev.mvp.fragment

import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixlanix.cameradraw.AppTestBase
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import uz.androdev.mvp.MvpView
import uz.androdev.mvp.Presenter

class MvpFragmentTest : AppTestBase() {
    class TestPresenter : Presenter<MvpView>() {
        var destroyed = false
        override fun onDestroy() {
            destroyed = true
        }
    }

    class TestFragment : MvpFragment<MvpView, TestPresenter>(), MvpView {
        val createdPresenter = TestPresenter()
        override fun getMvpView() = this
        override fun createPresenter() = createdPresenter
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: android.os.Bundle?): View =
                FrameLayout(inflater.context)
    }

    @Test
    fun presenterFollowsTheFragmentsView() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = TestFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertSame(fragment, fragment.createdPresenter.view)
        assertFalse(fragment.createdPresenter.destroyed)

        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertNull(fragment.createdPresenter.view)
        assertTrue(fragment.createdPresenter.destroyed)
    }
}
