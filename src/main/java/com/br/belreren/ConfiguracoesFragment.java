/*
 * A settings screen that loads the signed-in client's profile from local models into editable
 * fields. From it the user can save the fields, change the profile picture, choose a preferred
 * company, replay the tour or log out. Each action starts an AsyncTask whose doInBackground posts
 * parallel key/value arrays to a server path, through Config or ModelClient, and reads a JSON
 * reply with "message" and, on failure, "errors". onPostExecute then hides the progress UI and
 * joins the values of the errors object into a toast. The arguments bundle supplies "userId" and
 * "profileIncomplete" before onCreateView runs, and picture and date results come back through
 * onActivityResult request codes.
 */
package com.br.belreren;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.data.groupcompany.GroupCompanyProxy;
import com.br.belreren.data.routine.RoutineProxy;
import com.br.belreren.helper.EditTextMask;
import com.br.belreren.narita.R;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its inner AsyncTasks are non-static and read the fragment's views, lists and flags directly, so
 * they must finish while this fragment is still attached for getActivity and getString to work.
 */
public class ConfiguracoesFragment extends Fragment {
    private static String LOG_TAG = "CONFIG_FRAGMENT";
    private ModelClient modelClient;
    private ModelDealer modelDealer;
    private Button configuracoes_logoutButton, btnTour;
    private EditText txtNome, txtSobrenome, txtDataNascimento, txtEmail, txtCpf, txtPhone;
    private CircleImageView configuracoes_profile_picture;
    /**
     * Request codes matched in onActivityResult; the date picker uses the literal 2 there, so
     * these must stay different from 1 and 2.
     */
    static final int REQUEST_TAKE_PHOTO = 4;
    static final int SELECT_PICTURE = 3;
    /**
     * Birth date parts exchanged with the date picker; defineBirthDate stores the month
     * zero-based, as Calendar counts it.
     */
    private int pDay;
    private int pMonth;
    private int pYear;
    private TextView txtVersao;

    int selectedPosition = 0;
    /**
     * Local client id from the arguments, passed to the date picker and used to blank the stored
     * CPF when the server rejects it.
     */
    long userId = 0;

    /**
     * Spinner data kept in step by populateEmpresas, with the placeholder at index 0 of each list.
     */
    private List<String> listEmpresas;
    private Spinner agendamento_empresa_spinner;
    private List<Long> companyIds;
    private List<Long> empresaIds;
    private ArrayAdapter<String> dataEmpresasAdapter;
    /**
     * Set by selecionaEmpresaArmazenada when it restores the stored company, so the selection
     * listener skips saving and re-sending a choice that is already stored; the listener resets it
     * after each selection.
     */
    private Boolean localizouEmpresa;
    /**
     * Request code for the storage permission prompt only, checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_PERMISSION = 30;
    /**
     * True when the caller opened settings to complete the profile: the completed-profile view is
     * hidden, and a successful save then moves on to MainActivity.
     */
    private Boolean profileIncomplete;
    private LinearLayout profileComplete;
    private ProgressBar progress;
    private TextInputLayout ilCpf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be an AppCompatActivity; the action bar is shown
        // only when one exists.
        if (((AppCompatActivity) getActivity()).getSupportActionBar()!=null){
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        // The Facebook SDK is initialised here so that LoginManager can be used later in
        // logout_FromHere.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // Without this call onCreateOptionsMenu is never called and the save action does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_configuracoes, container, false);
        // getArguments must not be null here; a missing key yields 0 for userId and false for
        // profileIncomplete.
        userId = getArguments().getLong("userId");
        profileIncomplete = getArguments().getBoolean("profileIncomplete");
        // Reset before populateEmpresas, which may set it again when it restores a stored company.
        localizouEmpresa = false;
        configuracoes_profile_picture = (CircleImageView) view.findViewById(R.id.configuracoes_profile_picture);
        configuracoes_profile_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        progress = (ProgressBar) view.findViewById(R.id.progress);
        btnTour = (Button) view.findViewById(R.id.btnTour);

        configuracoes_logoutButton = (Button) view.findViewById(R.id.configuracoes_logoutButton);
        configuracoes_logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                        .setMessage(R.string.deseja_realmente_sair)
                        .setPositiveButton(R.string.action_logout, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Logout starts with a server call that sets active to 0;
                                // logout_FromHere runs only when that reply is "ok", so a failed
                                // call leaves local data in place.
                                SendFieldToServer task = new SendFieldToServer(getActivity(), "active", "0");
                                task.execute();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        })
                        .show();
            }
        });

        txtNome = (EditText) view.findViewById(R.id.txtNome);
        txtSobrenome = (EditText) view.findViewById(R.id.txtSobrenome);
        txtDataNascimento = (EditText) view.findViewById(R.id.txtDataNascimento);
        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtCpf = (EditText) view.findViewById(R.id.txtCpf);
        txtVersao = (TextView) view.findViewById(R.id.txtVersao);
        txtPhone = (EditText) view.findViewById(R.id.txtPhone);
        ilCpf = (TextInputLayout) view.findViewById(R.id.il_cpf);

        txtDataNascimento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                // The picker opens only when this field gains focus, not when it loses focus; the
                // id passed to showDialog is not read there.
                if (v.getId() == R.id.txtDataNascimento && b) {
                    showDialog(0);
                }
            }
        });

        // Must run after the field lookups above, because it writes the stored client into those
        // views.
        populateList();

        modelDealer = new ModelDealer();
        modelDealer.setContext(getActivity());

        agendamento_empresa_spinner = (Spinner) view.findViewById(R.id.agendamento_empresa_spinner);
        companyIds = new ArrayList<Long>();
        empresaIds = new ArrayList<Long>();
        listEmpresas = new ArrayList<String>();
        agendamento_empresa_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!localizouEmpresa && position != 0){
                    // The three lists are filled in step by populateEmpresas, so one position
                    // indexes the same company in each. Position 0 is the "select" placeholder
                    // with ids 0, which the spinner's first layout reports when no company is
                    // stored; it is neither stored nor sent.
                    Config.savePreferencesString(Config.ULTIMA_EMPRESA_SELECIONADA, listEmpresas.get(position).toString(), getActivity());
                    Config.savePreferencesString(Config.ULTIMA_EMPRESAID_SELECIONADA, empresaIds.get(position).toString(), getActivity());
                    Config.savePreferencesString(Config.ULTIMA_COMPANYID_SELECIONADA, companyIds.get(position).toString(), getActivity());
                    String[] keys = {"data[Client][chosen_company_id]", "data[Client][chosen_company_name]"};
                    String[] values = {empresaIds.get(position).toString(), listEmpresas.get(position).toString()};
                    SendUserFieldToServer task = new SendUserFieldToServer(getActivity(), keys, values);
                    task.execute();
                }
                localizouEmpresa = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Runs after the listener and the three lists exist: it fills the lists, sets the adapter
        // and may preselect the stored company, which the listener then sees with localizouEmpresa
        // set.
        populateEmpresas();

        showVersao();
        btnTourAction();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up here rather than in onCreateView; hideViewProfileComplete depends on this view
        // being set first.
        profileComplete = (LinearLayout) view.findViewById(R.id.viewProfileComplete);
        hideViewProfileComplete();
    }

    private void hideViewProfileComplete() {
        // profileIncomplete is assigned in onCreateView, which runs before this, so unboxing it
        // does not meet null.
        if (profileIncomplete){
            profileComplete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_configuracoes_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_save){
            // The keyboard is closed first, then the task constructor copies the field texts on
            // the UI thread before the background post.
            Util.hideSoftKeyboard(getActivity());
            UpdateFieldsInServer task = new UpdateFieldsInServer(getActivity());
            task.execute();
        }
        // Returns true for every item, so this fragment consumes any option selection, not only
        // save.
        return true;
    }

    private void btnTourAction() {
        btnTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                        .setMessage(R.string.exibir_novamente_o_tour)
                        .setTitle(R.string.tour)
                        .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Runs without a progress dialog and gives a toast only on
                                // success.
                                TourAgainTask task = new TourAgainTask();
                                task.execute();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Popup on the profile picture offering camera or gallery; only those two items report the
     * click as handled.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean toReturn = false;
                switch(item.getItemId()) {
                    case R.id.action_take_picture:
                        dispatchTakePictureIntent();
                        toReturn = true;
                        break;
                    case R.id.action_open_gallery:
                        chooseExistingImage();
                        toReturn = true;
                        break;
                }
                return toReturn;
            }

        });
        inflater.inflate(R.menu.menu_take_picture, popup.getMenu());
        popup.show();
    }

    /**
     * Seeds the picker from the field, or from a default date when it is empty, and sets this
     * fragment as target with request code 2, so the chosen date returns through onActivityResult.
     * For example, "03/07/1990" sends day 3, month 6 and year 1990.
     */
    private void showDialog(int id) {
        Bundle args = new Bundle();
        String birthDate = txtDataNascimento.getText().toString();
        defineBirthDate(birthDate);
        args.putInt("month", this.pMonth);
        args.putInt("day", this.pDay);
        args.putInt("year", this.pYear);
        args.putLong("userId", this.userId);

        DialogFragment newFragment = new ConfiguracoesDatePickerDialog();
        FragmentManager fm = getActivity().getFragmentManager();
        newFragment.setArguments(args);
        newFragment.setTargetFragment(this, 2);
        newFragment.show(fm, "datePicker");
    }

    /**
     * Writes the date as zero-padded day/month/year; day 5, month 9 and year 2001 give
     * "05/09/2001". Moving focus to the email field lets a later tap on the date field gain focus
     * again and reopen the picker.
     */
    private void updateDisplay() {
        String selectedDate = String.format("%02d",this.pDay)+"/"+String.format("%02d",this.pMonth)+"/"+String.valueOf(this.pYear);
        txtDataNascimento.setText(selectedDate);
        txtEmail.requestFocus();
    }

    /**
     * An empty value defaults to today's day and month 18 years back. Otherwise the text is split
     * on "/" as day/month/year; fewer than three parts or non-numeric text throws. For example,
     * "15/08/1985" gives pDay 15, pMonth 7 and pYear 1985.
     */
    private void defineBirthDate(String value) {
        if (value.isEmpty()) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, -18);
            this.pDay = c.get(Calendar.DAY_OF_MONTH);
            this.pMonth = c.get(Calendar.MONTH); //0-11
            this.pYear = c.get(Calendar.YEAR);
        }else {
            String[] pValue = value.split("/");
            this.pDay = Integer.parseInt(pValue[0].trim());
            this.pMonth = Integer.parseInt(pValue[1].trim())-1;
            this.pYear = Integer.parseInt(pValue[2].trim());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle args = data.getExtras();
                    int position = args.getInt("position");
                    String value = args.getString("value");
                }
                break;
            case 2:
                // Date picker result: the extras carry day, month and year, and they overwrite the
                // fields before the text is rebuilt.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle args = data.getExtras();
                    this.pDay = args.getInt("day");
                    this.pMonth = args.getInt("month");
                    this.pYear = args.getInt("year");

                    updateDisplay();
                }
                break;
            case SELECT_PICTURE:
                if (resultCode == Activity.RESULT_OK){
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage,  filePathColumn, null, null, null);
                    // With no cursor, no row, no DATA column or no path in it there is no file to
                    // upload, and the image cannot be processed.
                    int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                    if (cursor != null) cursor.close();
                    if (filePath == null) {
                        Toast.makeText(getActivity(), getString(R.string.nao_foi_possivel_processar_a_imagem), Toast.LENGTH_LONG).show();
                        break;
                    }
                    // The gallery path is stored as the profile path before the upload, and the
                    // task gets mediaLocal true and the Uri so that it copies the image to local
                    // storage after uploading.
                    Config.setProfileString(getActivity(), filePath);
                    SendPictureToServer task = new SendPictureToServer(getActivity(), filePath, true, selectedImage);
                    task.execute();
                }
                break;
            case REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote to the EXTRA_OUTPUT Uri, so no result data is read; the
                    // upload uses the path Config.getProfileString returns.
                    SendPictureToServer task = new SendPictureToServer(getActivity(), Config.getProfileString(getActivity()));
                    task.execute();
                }
                break;
        }
    }

    /**
     * On API 23 and up without the permission, this only asks for it, and the grant re-enters this
     * method to open the picker. Below API 23, or once granted, it opens an image chooser whose
     * pick arrives as SELECT_PICTURE.
     */
    private void chooseExistingImage() {
        //Check if already have permission, if not, ask for permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_PERMISSION);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Calling this again now passes the permission check and opens the chooser.
                    chooseExistingImage();

                } else {
                    // permission denied
                    Log.w(LOG_TAG, "DENIED: " + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : "cancelled"));
                    Toast.makeText(getActivity(), getString(R.string.precisamos_de_permissao_para_acessar_as_fotos),
                            Toast.LENGTH_LONG).show();;
                }
            }
        }
    }

    /**
     * Does nothing when no app handles the capture intent. If creating the target file throws,
     * photoFile stays null and the camera is not started.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = Config.createImageFile(getActivity(), "profileString");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The authority must match the FileProvider declared for this app: the package
                // name plus ".com.br.belreren.provider".
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".com.br.belreren.provider",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Fills the form from the default local client. A CPF value that is not empty locks the field,
     * and a 14-character value switches the hint to the CNPJ label. The stored picture path, if
     * any, is shown and copied into modelClient.
     */
    private void populateList() {
        modelClient = new ModelClient();
        modelClient.setContext(getActivity());
        modelClient.getDefaultClient();
        txtNome.setText(modelClient.getFirst_name());
        txtSobrenome.setText(modelClient.getLast_name());
        String birth_date = modelClient.getBirth_date();
        // A birth date longer than 10 characters keeps only the text before its first space,
        // dropping any time part.
        if (birth_date.length() > 10){
            birth_date = birth_date.split(" ")[0];
        }
        txtDataNascimento.setText(birth_date);
        txtEmail.setText(modelClient.getEmail());
        String cpf = modelClient.getCpf();
        if (cpf.length() == 14){
            ilCpf.setHint(getText(R.string.cnpj));
        }
        txtCpf.setText(cpf);
        txtPhone.setText(modelClient.getPhone());
        // The mask watcher is attached after setText, so it formats only later edits, not the
        // phone loaded here.
        txtPhone.addTextChangedListener(EditTextMask.buildWatcher("(##) #### #####", txtPhone));
        if (!cpf.equals("")){
            txtCpf.setEnabled(false);
        }
        // ****** PROFILE PICTURE ******* //
        String pictureString = Config.getProfileString(getActivity());
        int picture = R.drawable.profile_icon;

        if (!pictureString.isEmpty()){
            //Ja existe uma foto salva
            configuracoes_profile_picture.setImageBitmap(Config.getPic(pictureString));
            modelClient.setProfilePictureLocalPath(pictureString);
        }else{
            //Nao existe uma foto salva. Usar imagem padrao
            configuracoes_profile_picture.setImageResource(picture);;
        }
    }

    /**
     * Each row from comboEmpresas must hold numeric strings at indexes 0, 1 and 2 and a name at 3;
     * a non-numeric value throws NumberFormatException out of onCreateView. Names pass through
     * Util.capitalizer, which selecionaEmpresaArmazenada also applies before comparing.
     */
    private void populateEmpresas(){
        ModelDealer modelDealer = new ModelDealer();
        modelDealer.setContext(getActivity());

        ArrayList<String[]> itens = modelDealer.comboEmpresas();
        // Placeholder row with ids 0, so spinner positions line up with the list indexes.
        companyIds.add(0L);
        empresaIds.add(0L);
        listEmpresas.add(getString(R.string.selecione));
        for (String[] item : itens) {
            Long.parseLong(item[0]);
            companyIds.add(Long.parseLong(item[1]));
            empresaIds.add(Long.parseLong(item[2]));
            listEmpresas.add(Util.capitalizer(item[3]));
        }
        dataEmpresasAdapter = new ArrayAdapter<String>(getActivity(), R.layout.agendamento_add_spinner_item, listEmpresas);
        dataEmpresasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        agendamento_empresa_spinner.setAdapter(dataEmpresasAdapter);
        selecionaEmpresaArmazenada();
    }

    /**
     * Called from SendPictureToServer's background thread; it persists the stored profile path on
     * the fragment's modelClient.
     */
    private void saveProfilePictureToDb() {
        modelClient.setProfilePictureLocalPath(Config.getProfileString(getActivity()));
        modelClient.update();
    }

    private void setBackgroundPicture(String path) {
        configuracoes_profile_picture.setImageBitmap(Config.getPic(path));
    }

    /**
     * Ends the Facebook session, clears each local model store, the routine, group company and
     * menu data, and the preferences. It then deletes the app's external files and opens
     * WelcomeActivity, finishing this activity so that Back does not return to settings.
     */
    private void logout_FromHere(){
        LoginManager.getInstance().logOut();

        ModelCar car = new ModelCar();
        car.setContext(getActivity());
        car.clear();

        ModelClient clientModel = new ModelClient();
        clientModel.setContext(getActivity());
        clientModel.clear();

        ModelTwitter tw = new ModelTwitter();
        tw.setContext(getActivity());
        tw.clear();

        ModelEvents ev = new ModelEvents();
        ev.setContext(getActivity());
        ev.clear();

        ModelDealer de = new ModelDealer();
        de.setContext(getActivity());
        de.clear();

        ModelPurchaseProposal mp = new ModelPurchaseProposal();
        mp.setContext(getActivity());
        mp.clear();

        ModelAbastecimento modelAbastecimento = new ModelAbastecimento();
        modelAbastecimento.setContext(getActivity());
        modelAbastecimento.clear();

        RoutineProxy routineProxy = new RoutineProxy(getActivity());
        routineProxy.clear();

        GroupCompanyProxy groupCompanyProxy = new GroupCompanyProxy(getActivity());
        groupCompanyProxy.clear();

        com.br.belreren.model.Menu.clear(getActivity());

        Config.clearPreferences(getActivity());

        File storageDir = getActivity().getExternalFilesDir(null);

        try {
            // getExternalFilesDir or listFiles can return null, and the catch absorbs the
            // resulting exception. File.delete removes only files and empty directories, at this
            // top level.
            for (File file : storageDir.listFiles()) {
                file.delete();
            }
        }catch (Exception ex){
            //Sem arquivos
        }

        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Selects the first entry whose capitalized name equals the stored one. An empty stored name,
     * or one not in the list, leaves the spinner on the placeholder.
     */
    private void selecionaEmpresaArmazenada() {
        String empresaSelecionada = Util.capitalizer(Config.getPreferencesString(Config.ULTIMA_EMPRESA_SELECIONADA, getActivity()));
        if (!empresaSelecionada.equals("")) {
            for (int i = 0; i < listEmpresas.size(); i++) {
                if (listEmpresas.get(i).equals(empresaSelecionada)) {
                    localizouEmpresa = true;
                    agendamento_empresa_spinner.setSelection(i, true);
                    break;
                }
            }
        }
    }


    /**
     * Posts to /clients/edit2/ followed by the server user id. On any exception it returns "",
     * which the caller's JSONObject parse then rejects.
     */
    private String postUserData(String[] keys, String[] values) {
        String retorno = "";
        try {
            retorno = Config.downloadUrl("/clients/edit2/"+ Config.getServerUserId(getActivity()), keys, values);
        } catch (Exception ex) {
            Log.w("ERRO", "..." + ex.getMessage());
        }
        return retorno;
    }

    /**
     * Reads versionName for this package; any lookup failure is logged and the label keeps its
     * layout text.
     */
    private void showVersao() {
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
                    0);
            String version = pInfo.versionName;
            txtVersao.setText(getString(R.string.version, version));
        } catch (Exception ex) {
            Log.e("ERRO", "Erro showVersao: " + ex.getMessage());
        }
    }

    /**
     * Saves the whole form. The values are read in the constructor because EditText must be read
     * on the UI thread, and their order must match the keys array in doInBackground.
     */
    private class UpdateFieldsInServer extends AsyncTask<Void, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private ModelClient modelClient;
        private String[] values;
        private Boolean exibeConfirmaVeiculos;

        public UpdateFieldsInServer(Context context) {
            this.context = context;
            this.values = new String[]{
                    txtNome.getText().toString(),
                    txtSobrenome.getText().toString(),
                    txtEmail.getText().toString(),
                    txtCpf.getText().toString(),
                    txtDataNascimento.getText().toString(),
                    Config.getPreferencesString("facebook_id", context),
                    txtPhone.getText().toString()
            };
            exibeConfirmaVeiculos = false;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            //TO return to async task
            String retorno = "";

            try {
                //Request to server here
                String[] keys = {"data[Client][first_name]",
                                    "data[Client][last_name]",
                                    "data[Client][email]",
                                    "data[Client][cpf_cnpj]",
                                    "data[Client][birth_date]",
                                    "data[Client][facebook_id]",
                                    "data[Client][phone]"
                };
                // Unlike postUserData, this call passes explicit time limits to
                // Config.downloadUrl.
                retorno = Config.downloadUrl("/clients/edit2/" + Config.getServerUserId(getActivity()), keys, values, 30000, 35000);

                JSONObject retornoJSON = new JSONObject(retorno);
                // On "ok" the reply must also carry a "client" JSON array whose first element has
                // a "Client" object, plus a "cars" array; a missing part throws and lands in the
                // catch.
                if (retornoJSON.getString("message").equals("ok")) {
                    retorno = "ok";

                    ModelClient modelClient = new ModelClient();
                    modelClient.setContext(context);
                    modelClient.getUserByServerId(Long.parseLong(Config.getServerUserId(context)));

                    JSONArray arrayClient = new JSONArray(retornoJSON.getString("client"));
                    JSONObject client = arrayClient.getJSONObject(0);

                    modelClient.save(new JSONObject(client.getString("Client")));

                    JSONArray carsArray = new JSONArray(retornoJSON.getString("cars"));

                    List<ModelCar> cars = ModelCar.getAllCars(context);
                    // Cars are synced only when the local count differs from the server's and the
                    // server list is not empty. A car with a matching license plate reuses the
                    // local id, and the id is cleared after each save so that the next unmatched
                    // car is not saved under it.
                    if (cars.size() != carsArray.length() && carsArray.length() != 0){
                        ModelCar car = new ModelCar();
                        car.setContext(context);
                        for (int i=0; i<carsArray.length(); i++) {
                            JSONObject carJSON = carsArray.getJSONObject(i);
                            for (ModelCar item: cars) {
                                if (carJSON.has("license_plate") && item.getLicense_plate().equals(carJSON.getString("license_plate"))){
                                    car.setId(item.getId());
                                }
                            }

                            car.save(carJSON);
                            car.setId(null);
                        }
                        exibeConfirmaVeiculos = true;
                    }

                    // org.json returns a JSON null as the string "null", so that text is treated
                    // as no CRM id.
                    if (client.has("crm_id") && !client.getString("crm_id").equals("null")) {
                        modelClient.setCrmId(client.getLong("crm_id"));
                    }

                    modelClient.update();
                    modelClient.saveUserToConfig(null);
                    Config.setProfileChanged(context, "1");

                } else {
                    // The errors object's text is returned for onPostExecute to parse; after an
                    // exception, retorno is the raw reply or "".
                    retorno = retornoJSON.getString("errors");
                }

            } catch (Exception ex) {
                Log.e("POST USER DATA", "Erro ao converter retorno to JSON " + ex.getMessage());
                Util.showToastMessage(getString(R.string.nao_foi_possivel_salvar_seus_dados), Toast.LENGTH_LONG, getActivity());
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // After a good save, the vehicle tour takes precedence over the incomplete-profile
            // route to MainActivity; otherwise the user stays on this screen.
            if (s.equals("ok")) {
                Toast.makeText(context, getString(R.string.dados_salvos), Toast.LENGTH_LONG).show();
                if (exibeConfirmaVeiculos){
                    Intent intent = new Intent(context, MeuVeiculoTourActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }else if (profileIncomplete){
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }else{
                try{
                    // Joins every value of the errors object with a trailing space; {"email":"x"}
                    // shows "x ". Text that is not a JSON object only gets logged.
                    JSONObject errors = new JSONObject( s );
                    Iterator<String> error = errors.keys();
                    String errorMessage = "";
                    while (error.hasNext()) {
                        errorMessage = errorMessage + errors.getString(error.next())+ " ";
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }catch(Exception ex){
                    Log.e("ERRO: ", " " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Sends one field and reacts to the reply: an "ok" for "active" triggers the local logout, and
     * a rejected field matching the CPF hint text blanks the local CPF.
     */
    private class SendFieldToServer extends AsyncTask<Void, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private String field, value;

        public SendFieldToServer(Context context, String field, String value) {
            this.context = context;
            this.field = field;
            this.value = value;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            //TO return to async task
            String retorno = "";
            String[] keys = {""};

            try {
                // Only the field name "active" is mapped to a form key here.
                if (field.equals("active")){
                    String[] newKeys = new String[1];
                    newKeys[0] = "data[Client][active]";
                    keys = newKeys;
                }

                String[] values = {value};
                JSONObject client = new JSONObject(postUserData(keys, values));
                if (client.getString("message").equals("ok")) {
                    retorno = "ok";
                } else {
                    retorno = client.getString("errors");
                }
            } catch (Exception ex) {
                Log.e("POST USER DATA", "Erro ao converter retorno to JSON " + ex.getMessage());
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s.equals("ok")) {
                if (field.equals("active")){
                    logout_FromHere();
                }
            }else{
                try{
                    JSONObject errors = new JSONObject( s );
                    Iterator<String> error = errors.keys();
                    String errorMessage = "";
                    while (error.hasNext()) {
                        errorMessage = errorMessage + errors.getString(error.next())+ " ";
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

                    // The comparison uses the CPF hint string as the field name; on match, the
                    // local CPF of userId is blanked so the field can be edited again next time.
                    if (field.equals(getText(R.string.configuracoes_text_hint_cpf).toString())){
                        ModelClient modelClient = new ModelClient();
                        modelClient.setContext(context);
                        modelClient.setId(userId);
                        modelClient.setCpf("");
                        modelClient.update();
                    }
                }catch(Exception ex){
                    Log.e("ERRO: ", " " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Uploads a picture file, then asks the server to attach it to the client. The short
     * constructor, used for camera shots, passes mediaLocal false and no Uri. The picture view is
     * swapped for the progress bar for the whole run.
     */
    private class SendPictureToServer extends AsyncTask<Void, Void, String> {
        private Context context;
        private String imagePath;
        private boolean mediaLocal;
        private android.net.Uri data;

        public SendPictureToServer(Context context, String imagePath) {
            this(context, imagePath, false, null);
        }

        public SendPictureToServer(Context context, String imagePath, Boolean mediaLocal, android.net.Uri data) {
            this.context = context;
            this.imagePath = imagePath;
            this.mediaLocal = mediaLocal;
            this.data = data;
        }

        @Override
        protected void onPreExecute(){
            configuracoes_profile_picture.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            //TO return to async task
            String retorno = "";

            try {
                retorno = Config.uploadFileHandler(Config.urlUploadServer, this.imagePath);
                JSONObject objRetorno = new JSONObject(retorno);
                // The upload reply's "error" is compared as the string "false". Otherwise retorno
                // keeps the raw upload reply, whose values onPostExecute joins into a toast.
                if ( objRetorno.getString("error").equals("false") ) {
                    retorno = "ok";
                    String userId = Config.getServerUserId(getActivity());
                    String[] keys = {"data[ClientsProfilePicture][client_id]", "filename", "ext"};
                    String[] values = {userId, objRetorno.getString("filename"), objRetorno.getString("ext")};
                    // The upload reply's filename and ext are passed back so the server can
                    // process the stored file for this client.
                    retorno = Config.downloadUrl("/clients/processUploadedImage/"+userId, keys, values);
                    if (mediaLocal){
                        Config.saveCameraFileToLocalPath(getActivity(), this.imagePath, this.data,"profileString");
                    }
                    saveProfilePictureToDb();
                    Config.setProfileChanged(getActivity(), "1");
                    // Success is reported once the upload reply shows no error and the later calls
                    // return without throwing.
                    retorno = "ok";
                }
            }catch (Exception e){
                Util.showToastMessage(getString(R.string.nao_foi_possivel_processar_a_imagem), Toast.LENGTH_LONG, getActivity());
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progress.setVisibility(View.GONE);
            configuracoes_profile_picture.setVisibility(View.VISIBLE);
            if (s.equals("ok")) {
                // Reloads the image from the stored profile path, which the gallery flow set and
                // the local copy step may have updated.
                setBackgroundPicture(Config.getProfileString(getActivity()));
            }else{
                try{
                    JSONObject errors = new JSONObject( s );
                    Iterator<String> error = errors.keys();
                    String errorMessage = "";
                    while (error.hasNext()) {
                        errorMessage = errorMessage + errors.getString(error.next())+ " ";
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }catch(Exception ex){
                    Log.e("ERRO: ", " " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Sends the parallel key and value arrays through ModelClient.updateFieldsOnServer; only
     * failures are shown to the user.
     */
    private class SendUserFieldToServer extends AsyncTask<Void, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private String[] field;
        private String[] value;

        public SendUserFieldToServer(Context context, String[] field, String[] value) {
            this.context = context;
            this.field = field;
            this.value = value;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            //TO return to async task
            String retorno = "";

            try {
                ModelClient modelClient = new ModelClient();
                modelClient.setContext(context);
                JSONObject client = new JSONObject(modelClient.updateFieldsOnServer(field, value));
                if (client.getString("message").equals("ok")) {
                    retorno = "ok";
                } else {
                    retorno = client.getString("errors");
                }
            } catch (Exception ex) {
                Log.e("POST USER DATA", "Erro ao converter retorno to JSON " + ex.getMessage());
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (!s.equals("ok")) {
                try{
                    JSONObject errors = new JSONObject( s );
                    Iterator<String> error = errors.keys();
                    String errorMessage = "";
                    while (error.hasNext()) {
                        errorMessage = errorMessage + errors.getString(error.next())+ " ";
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }catch(Exception ex){
                    Log.e("ERRO: ", " " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Clears the tour state for the server user id in the background. The result is null on any
     * exception, so the null-safe "ok" check shows nothing on failure.
     */
    private class TourAgainTask extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... voids) {
            String retorno;
            try {
                Long serverUserId = Long.parseLong(Config.getServerUserId(getActivity()));
                ModelClient.clearTour(serverUserId);
                retorno = "ok";
            }catch (Exception ex){
                Log.e("Erro", "Erro: " + ex.getMessage());
                retorno = null;
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if ("ok".equals(s)){
                Toast.makeText(getActivity(), getString(R.string.tour_reiniciado_com_sucesso), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
