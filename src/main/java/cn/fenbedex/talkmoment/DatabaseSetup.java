/*
 * Registers the app's SQLite schema with the shared DatabaseManager and then starts the manager.
 * initDatabase must run before any table is used: registerDatabase adds one TalkmomentDatabase
 * config, which names the file, sets schema version 18 and lists five model tables, and only after
 * that does init(context) receive the config.
 */
package cn.fenbedex.talkmoment;

import android.content.Context;

import cn.fenbedex.corelib.core.BaseSetup;
import cn.fenbedex.corelib.core.sqlite.DatabaseCallback;
import cn.fenbedex.corelib.core.sqlite.DatabaseConfig;
import cn.fenbedex.corelib.core.sqlite.DatabaseManager;
import cn.fenbedex.talkmoment.card_feature.flow.WaTopicFlowModel;
import cn.fenbedex.talkmoment.card_feature.talk.WaTalkModel;
import cn.fenbedex.talkmoment.framework.media.WaMediaDataEntity;
import cn.fenbedex.talkmoment.lab.chat.WaLabChatModel;
import cn.fenbedex.talkmoment.topic.WaHotTopicModel;

public class DatabaseSetup extends BaseSetup
{
    /**
     * Registration happens before init so the manager already holds this config when it
     * initializes.
     */
    public static void initDatabase( Context context )
    {
        registerDatabase();

        DatabaseManager.getInstance().init( context );
    }

    private static void registerDatabase()
    {
        DatabaseManager.getInstance().register( new TalkmomentDatabase() );
    }

    public static class TalkmomentDatabase extends DatabaseConfig
    {
        public TalkmomentDatabase()
        {
            // Database file name and schema version; any change to the tables below needs this
            // version raised.
            super( "talkmoment.db", 18 );

            setCallback( new DatabaseCallback() {

                @Override
                public void call()
                {
                    // nothing to do
                }
            } );

            // Tables are added in the constructor, so each new TalkmomentDatabase carries the full
            // table list before it is registered.
            registerTables();
        }

        private void registerTables()
        {
            addTable( WaLabChatModel.bindTable() );
            addTable( WaMediaDataEntity.bindTable() );
            addTable( WaTalkModel.bindTable() );
            addTable( WaHotTopicModel.bindTable() );
            addTable( WaTopicFlowModel.bindTable() );
        }


    }

}
