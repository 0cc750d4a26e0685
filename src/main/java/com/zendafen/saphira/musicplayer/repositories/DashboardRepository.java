package com.zendafen.saphira.musicplayer.repositories;

import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.Dashboard;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.network.RequestService;

/**
 * The home screen's content from the server.
 */
public class DashboardRepository {
    private static DashboardRepository instance;

    private final MutableLiveData<Dashboard> dashboard = new MutableLiveData<>();

    public static synchronized DashboardRepository getInstance() {
        if (instance == null) {
            instance = new DashboardRepository();
        }
        return instance;
    }

    /**
     * One LiveData for every caller. It is loaded while it holds no dashboard (not yet loaded, or
     * the last load failed); null is posted when the request fails.
     */
    public MutableLiveData<Dashboard> getDashboard() {
        if (dashboard.getValue() != null) {
            return dashboard;
        }
        RequestService.getInstance(null).getDashboard(new APICallback<Dashboard>() {
            @Override
            public void onSuccess(Dashboard response) {
                dashboard.postValue(response);
            }

            @Override
            public void onError(NetworkError error) {
                dashboard.postValue(null);
            }
        });
        return dashboard;
    }
}
