/*
 * Supplies app-wide objects to Dagger. The Application also serves as Context, two databases are
 * built from it, and each DAO is taken from the database that declares it. Every provider is
 * @Singleton, so within one component each object is created once and then shared, and each DAO
 * comes from the one shared instance of its database.
 */
package com.zaldevik.android.inject;

import android.app.Application;
import android.content.Context;

import com.zaldevik.android.api.RailsApiService;
import com.zaldevik.android.api.RailsApiServiceFactory;
import com.zaldevik.android.db.AppDb;
import com.zaldevik.android.db.BucketedActivitiesForDayDao;
import com.zaldevik.android.db.GoalsForDayDao;
import com.zaldevik.android.db.LoggedEventDao;
import com.zaldevik.android.db.RailsDb;
import com.zaldevik.android.db.RankedDeviceTypesForDayDao;
import com.zaldevik.android.db.ScanningPauseDao;
import com.zaldevik.android.db.SentryLogEntryDao;
import com.zaldevik.android.db.TimeLogDao;
import com.zaldevik.android.db.WebNotificationDao;

import dagger.Module;
import dagger.Provides;

import javax.inject.Inject;
import javax.inject.Singleton;

@Module
class AppModule {

    public AppModule() {}

    @Singleton
    @Provides
    public Context provideContext(Application application) {
        // Returns the same Application object, so anything that asks for a Context gets the
        // application-wide one.
        return application;
    }

    @Singleton
    @Provides
    public AppDb provideAppDb(Application application) {
        // AppDb and RailsDb are two separate databases, both created from the Application.
        return AppDb.getInstance(application);
    }

    @Singleton
    @Provides
    public RailsDb provideDb(Application application) {
        return RailsDb.getInstance(application);
    }

    @Singleton
    @Provides
    public ScanningPauseDao provideScanningPauseDao(AppDb db) {
        // ScanningPauseDao, SentryLogEntryDao, TimeLogDao and LoggedEventDao come from AppDb; the
        // other DAOs come from RailsDb. Moving a DAO to the other database means changing its
        // parameter type here.
        return db.thisScanningPauseDao();
    }

    @Singleton
    @Provides
    public SentryLogEntryDao provideSentryLogEntryDao(AppDb db) {
        return db.thisSentryLogEntryDao();
    }

    @Inject
    @Singleton
    @Provides
    public RailsApiService provideRailsApiService(Application application) {
        // Takes only the Application and hands it to the service factory.
        return RailsApiServiceFactory.getInstance(application);
    }

    @Singleton
    @Provides
    public BucketedActivitiesForDayDao provideBucketedActivitiesForDayDao(RailsDb db) {
        return db.thisBucketedActivitiesForDayDao();
    }

    @Singleton
    @Provides
    public RankedDeviceTypesForDayDao provideRankedOverviewsForDayDao(RailsDb db) {
        return db.thisRankedDeviceTypesForDayDao();
    }

    @Singleton
    @Provides
    public GoalsForDayDao provideGoalsForDayDao(RailsDb db) {
        return db.thisGoalsForDayDao();
    }

    @Singleton
    @Provides
    public WebNotificationDao provideWebNotificationDao(RailsDb db) {
        // Uses webNotificationDao, not a this-prefixed accessor like the other RailsDb DAOs.
        return db.webNotificationDao();
    }

    @Singleton
    @Provides
    public TimeLogDao provideTimeLogDao(AppDb db) {
        return db.thisTimeLogDao();
    }

    @Singleton
    @Provides
    public LoggedEventDao provideLoggedEventDao(AppDb db) {
        return db.thisLoggedEventDao();
    }
}
