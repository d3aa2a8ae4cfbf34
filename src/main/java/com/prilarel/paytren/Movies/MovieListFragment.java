/*
 * Shows a grid of movies as one page of the movies screen. onCreateView rebuilds a fixed list of
 * five MovieItem entries from decode calls, binds it through MovieAdapter, and opens
 * MovieDetailActivity when any cell is tapped. newInstance stores two strings in the arguments
 * that onCreate reads back. onAttach requires the host to implement MovieListListener.
 */
package com.prilarel.paytren.Movies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.XorDecoder32Alt;
import com.prilarel.paytren.adapter.MovieAdapter;
import com.prilarel.paytren.model.FavoriteModel;
import com.prilarel.paytren.model.MovieItem;

import java.util.ArrayList;

public class MovieListFragment extends Fragment {
    GridView movieGrid;
    /**
     * The list outlives the view, which is why onCreateView clears it before adding.
     */
    ArrayList<MovieItem> movies = new ArrayList<>();
    private String argFirst;
    private String argSecond;
    Context context;

    private MovieListListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_movies, container, false);
        context = getActivity();
        movieGrid = (GridView) view.findViewById(R.id.gv_movies);
        // Without this clear, each rebuild of the view, such as returning to the tab, would append
        // five more entries.
        movies.clear();
        movies.add(new MovieItem("",FavoriteModel.decode(""),XorDecoder32Alt.decode(""),FavoriteModel.decode(""),XorDecoder32Alt.decode(""),FavoriteModel.decode(""),"",XorDecoder32Alt.decode(""),FavoriteModel.decode(""),""));
        movies.add(new MovieItem("",XorDecoder32Alt.decode(""),FavoriteModel.decode(""),XorDecoder32Alt.decode(""),FavoriteModel.decode(""),XorDecoder32Alt.decode(""),"",FavoriteModel.decode(""),XorDecoder32Alt.decode(""),""));
        movies.add(new MovieItem("",FavoriteModel.decode(""),XorDecoder32Alt.decode(""),FavoriteModel.decode(""),XorDecoder32Alt.decode(""),FavoriteModel.decode(""),"",XorDecoder32Alt.decode(""),FavoriteModel.decode(""),""));
        movies.add(new MovieItem("",XorDecoder32Alt.decode(""),FavoriteModel.decode(""),XorDecoder32Alt.decode(""),FavoriteModel.decode(""),XorDecoder32Alt.decode(""),"",FavoriteModel.decode(""),XorDecoder32Alt.decode(""),""));


        movies.add(new MovieItem("",FavoriteModel.decode(""),XorDecoder32Alt.decode(""),FavoriteModel.decode(""),XorDecoder32Alt.decode(""),FavoriteModel.decode(""),"",XorDecoder32Alt.decode(""),FavoriteModel.decode(""),""));

        // MovieAdapter inflates list_movies for each cell.
        MovieAdapter movieAdapter = new MovieAdapter(context, R.layout.list_movies , movies);

        movieGrid.setAdapter(movieAdapter);

        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is ignored, so every cell opens the same detail screen with no extras.
                startActivity(new Intent(context,MovieDetailActivity.class));
            }
        });


        return view;
    }

    /**
     * Values travel in the arguments Bundle so they survive when the framework re-creates the
     * fragment through the empty constructor.
     */
    public static MovieListFragment newInstance(String param1, String param2) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle args = new Bundle();
        args.putString("", param1);
        args.putString("", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to re-create the fragment.
     */
    public MovieListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built by the constructor alone, leaving both
        // fields null.
        if (getArguments() != null) {
            argFirst = getArguments().getString("");
            argSecond = getArguments().getString("");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once with a RuntimeException, whose message is the host's toString plus a
        // decoded suffix, when the host does not implement the interface.
        if (context instanceof MovieListListener) {
            listener = (MovieListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + XorDecoder32Alt.decode(""));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the activity afterwards.
        listener = null;
    }


    /**
     * Has no methods; it only marks which activities may host this fragment.
     */
    public interface MovieListListener {
    }

}
