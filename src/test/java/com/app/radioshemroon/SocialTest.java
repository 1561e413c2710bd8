/*
 * Opens the social screen from the drawer and checks the three link names in order. It then taps
 * the second row and expects a view intent for that link's address.
 */
package com.app.radioshemroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.fragments.FragmentSocial;
import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;

import org.junit.Test;

public class SocialTest extends AppTest {

    @Test
    public void listsTheLinksAndATapOpensOne() {
        MainActivity main = Host.launch();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_social, 0);
        RecyclerView list = Host.list(Host.fragment(main, FragmentSocial.class).getView(), R.id.recyclerView);
        assertEquals(Arrays.asList("Website", "Blog", "Contact"), Host.texts(list, R.id.txt_name));

        ((ViewGroup) list.getChildAt(1).findViewById(R.id.ripple)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://blog.example.com/", intent.getDataString());
    }
}
