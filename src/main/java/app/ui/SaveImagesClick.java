/*
 * Stores the editor's current parts into the saved gallery slot at the clicked holder's position.
 * Every part with a name is copied by name and color; parts with a null name are dropped. The
 * "croppedimage" background layer lives in the cache, so its file is first copied to "saved
 * images/saved<position>" in the app's files directory, and the new part points to that name. Any
 * failure in that chain shows a toast and uses "1.1.png" as the layer name instead. The list is
 * then sorted, given placeholders, stored, persisted under PREF_SAVED_IMAGES, and refreshed in the
 * gallery adapter.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import albetra.core.ActivityCallback;
import albetra.core.MainActivity;
import albetra.core.model.ImagePart;
import albetra.rabbit_bunny.avatarsmaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SaveImagesClick implements View.OnClickListener {

    public final SavedAdapter.SavedHolder holder;

    public SaveImagesClick(SavedAdapter.SavedHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Получаем позицию элемента
        int position = holder.getAdapterPosition();
        // The holder's adapter callback is expected to be an ActivityCallback; any other type
        // throws here.
        MainActivity activity = ((ActivityCallback) holder.adapter.holderCallback).activity;
        // Создаём новый список и помещаем в него параметры текущей картинки
        List<ImagePart> newParts = new ArrayList<>();
        // Goes over the live editor list; the original parts are never changed, only read.
        for (ImagePart part : activity.imageParts) {
            ImagePart newPart;
            String imageName = part.getImageName();
            // Пропускаем неподходящие элементы
            if (imageName == null) continue;
            // Проверяем, является ли слой фоном
            if (imageName.equals("croppedimage")) {
                // Создаём директорию для сохранения
                File saveDir = new File(activity.getFilesDir(), "saved images");
                // dirCreated starts as true, so a directory that already exists counts as success;
                // saveFailed and skipCopy are both read from whether imageName has switched to the
                // fallback.
                boolean dirCreated = true, saveFailed,
                        skipCopy;
                if (!saveDir.exists())
                    dirCreated = saveDir.mkdirs();
                if (!dirCreated) {
                    Toast.makeText(activity, R.string.error_saving_background, Toast.LENGTH_LONG).show();
                    // The fallback name doubles as the failure flag: each failing step sets it,
                    // and later steps check for it instead of using separate booleans.
                    imageName = "1.1.png";
                }
                // This is true only if creating the directory failed just above.
                saveFailed = imageName.equals("1.1.png");
                // Если директория создана успешно, создаём для неё файл с именем, соответствующим
                // позиции блока
                File savedBackground = null;
                if (!saveFailed) {
                    // Named by slot, so saving into position 3 always writes "saved3" and saving
                    // the same slot again reuses that file.
                    savedBackground = new File(saveDir, "saved" + position);
                    // An existing file skips creation and is overwritten by the copy below.
                    if (!savedBackground.exists()) {
                        boolean fileCreated = false;
                        try {
                            fileCreated = savedBackground.createNewFile();
                        } catch (IOException error) {
                            error.printStackTrace();
                        }
                        if (!fileCreated)
                            Toast.makeText(activity.getApplicationContext(), R.string.error_saving_background, Toast.LENGTH_LONG).show();
                        // If createNewFile returns false or throws, the layer falls back and no
                        // copy is tried.
                        saveFailed = !fileCreated;
                        if (saveFailed)
                            imageName = "1.1.png";
                    }
                }
                // Если удалось создать файл, копируем обрезанную картинку из кэша в созданный файл
                skipCopy = imageName.equals("1.1.png");
                if (!skipCopy) {
                    // The source is the cropped image in the cache directory under the same name
                    // as the layer.
                    File croppedFile = new File(activity.getCacheDir(), "croppedimage");
                    boolean success = false;
                    FileInputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = new FileInputStream(croppedFile);
                        // FileOutputStream truncates the target, so an older background saved in
                        // this slot is fully replaced.
                        out = new FileOutputStream(savedBackground);
                        byte[] buf = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read signals the end of the stream.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        // Set only after the whole copy loop finishes; any IOException before this
                        // leaves it false.
                        success = true;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } finally {
                        // The two streams are closed separately so a failing close of one still
                        // lets the other close; close errors are only logged and do not change
                        // success.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.flush();
                                out.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    if (success)
                        imageName = "saved" + position;
                    else {
                        Toast.makeText(activity, R.string.error_saving_background, Toast.LENGTH_LONG).show();
                        imageName = "1.1.png";
                    }
                }
            }
            // Создаём новый объект слоя изображения для добавления в новый список
            newPart = new ImagePart(imageName);
            newPart.setColor(part.getColor());
            newParts.add(newPart);
        }
        // The copied list goes through the shared sort and placeholder helpers before it replaces
        // the slot.
        AvatarImageUtils.sortPartsByIndex(newParts);
        AvatarImageUtils.insertPlaceholderParts(newParts);
        // Заменяем значение на этой позиции в списке сохранённых изображений новым
        activity.savedImages.set(position, newParts);
        // Сохраняем список с сохранёнными изображениями в настройки
        PreferencesStore.instance.saveImagePartsGroups("PREF_SAVED_IMAGES", activity.savedImages);
        // Обновляем галерею
        if (activity.galleryRecycler.getAdapter() != null) {
            // Only the changed position is refreshed, and only when the gallery has an adapter
            // attached.
            SavedAdapter adapter = (SavedAdapter) activity.galleryRecycler.getAdapter();
            adapter.updateItem(position, newParts);
        }
    }
}
