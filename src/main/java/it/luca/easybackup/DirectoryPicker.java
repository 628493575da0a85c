/*
 * Reads the start folder and the "onlyDirs" flag from the launching intent, falling back to
 * external storage and to folders only. showDir rebuilds the entries list and the adapter's names
 * in step, so a tapped row position finds its File. Tapping a folder, ".." included, moves into it
 * and lists it again. Tapping a file, or the choose button for the current folder, goes to choose,
 * which returns the absolute path and finishes.
 */
package it.luca.easybackup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//lets the user browse the device and choose a folder (or a file, unless "onlyDirs"); returns its path as "chosenDir"
public class DirectoryPicker extends ActionBarActivity {

    /**
     * current folder; the choose button returns it, and item clicks replace it
     */
    private File dir;
    private boolean onlyDirs;
    /**
     * parallel to the names shown, entry i is row i, so both are cleared and filled together in
     * showDir
     */
    private final List<File> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_picker);

        String startDir = getIntent().getStringExtra("startDir");
        dir = startDir != null ? new File(startDir) : Environment.getExternalStorageDirectory();
        // defaults to true, so without the extra only folders are listed
        onlyDirs = getIntent().getBooleanExtra("onlyDirs", true);

        findViewById(R.id.chooseDir).setOnClickListener(v -> choose(dir));
        ((ListView) findViewById(R.id.dirList)).setOnItemClickListener((parent, view, position, id) -> {
            File entry = entries.get(position);
            if (entry.isDirectory()) {
                dir = entry;
                showDir();
            } else
                choose(entry);
        });
        showDir();
    }

    //show the current folder and list its entries, ".." first
    private void showDir() {
        ((TextView) findViewById(R.id.currentDir)).setText(dir.getAbsolutePath());
        entries.clear();
        List<String> names = new ArrayList<>();
        // getAbsoluteFile first so a relative start path still finds a parent; at the filesystem
        // root this is null and no ".." row appears
        File parent = dir.getAbsoluteFile().getParentFile();
        if (parent != null) {
            entries.add(parent);
            names.add("..");
        }
        // null when the folder can't be read or isn't a folder, leaving only the ".." row
        File[] files = dir.listFiles();
        if (files != null) {
            // File sorts by path name with folders and files mixed, e.g. "file.txt" before "sub"
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory() || !onlyDirs) {
                    entries.add(f);
                    names.add(f.getName());
                }
            }
        }
        ((ListView) findViewById(R.id.dirList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void choose(File chosen) {
        setResult(RESULT_OK, new Intent().putExtra("chosenDir", chosen.getAbsolutePath()));
        finish();
    }
}
