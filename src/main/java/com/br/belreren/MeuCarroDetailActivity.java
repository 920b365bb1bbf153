/*
 * Shows and edits one stored car, picked by the "carId" intent extra, and sends edits, deletions
 * and a new photo to the server. onCreate wires the views and the brand spinner, then starts
 * LoadDataTask, which reads the company settings and the car off the UI thread. Only when that
 * task ends do populateCar, the spinner selection, the revision button and the field listeners
 * run, since all of them read groupCompany or car. The save and delete actions run
 * SendFieldToServer, which copies the form into car before posting, and camera or gallery results
 * run SendPictureToServer; the car, server_id, list and possuiVeiculo fields carry state between
 * these steps.
 */
package com.br.belreren;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.data.groupcompany.GroupCompanyProxy;
import com.br.belreren.helper.CustomTextUtil;
import com.br.belreren.helper.NumberTextWatcher;
import com.br.belreren.narita.R;
import com.br.belreren.util.PlacaUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class MeuCarroDetailActivity extends ActionBarActivity {
	private static String LOG_TAG = "CARDETAIL";
	
	/**
	 * Request codes that onActivityResult tells apart; SELECT_MODEL uses 1000 so it cannot match
	 * the three small codes.
	 */
	static final int REQUEST_TAKE_PHOTO = 1;
	static final int SELECT_PICTURE = 2;
	static final int SELECT_MARCA = 3;
	private final int SELECT_MODEL = 1000;
	/**
	 * Only used to match the answer in onRequestPermissionsResult, which then retries the gallery
	 * pick.
	 */
	private static final int REQUEST_WRITE_PERMISSION = 30; // Para o Android M

	/**
	 * Path of the photo last taken or picked; SendPictureToServer stores it in car as the local
	 * picture path after a successful upload.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Sent as data[Car][possui_veiculo] on both edit and delete; the delete dialog sets it to
	 * "SIM" for its first option and "NAO" for any other.
	 */
	private String possuiVeiculo = "SIM";
	
	private ModelCar car;
	private ModelMarcas modelMarcas;
	private ModelDealer modelDealer;

	private ImageView meu_carro_detail_ImageViewBackground;
	private EditText meu_carro_detail_modelEditText;
	private EditText meu_carro_detail_licenseplateTextView;
	private EditText meu_carro_detail_colorEditText;
	private EditText meu_carro_detail_odometerEditText;
	private EditText meu_carro_detail_anoModeloEditText;
	private ProgressBar progress;
	private Button btn_valor_revisao;
	
	/**
	 * Local id read from the intent and used by car.read; server_id is copied from car in
	 * populateCar and goes into every server URL, so it is null until LoadDataTask finishes.
	 */
	private Long carId;
	private Long server_id;
	private PlacaUtil placaUtil;
	/**
	 * Set by LoadDataTask; getUsePlate decides whether the plate field holds a masked, validated
	 * plate or a free chassi text.
	 */
	private GroupCompany groupCompany;
	
	/**
	 * Brand names shown by marcaSpinner; the adapter wraps this same list, so entries added to it
	 * appear after notifyDataSetChanged, and position 0 is saved as an empty brand.
	 */
	private ArrayList<String> list;
	private Spinner marcaSpinner;
	private ArrayAdapter<String> dataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_meu_carro_detail);

		// Bundle.getLong returns 0 when the key is absent.
		carId = getIntent().getExtras().getLong("carId");

		meu_carro_detail_ImageViewBackground = (ImageView) findViewById(R.id.meu_carro_detail_ImageViewBackground);
		meu_carro_detail_modelEditText = (EditText) findViewById(R.id.meu_carro_detail_modelEditText);
		meu_carro_detail_colorEditText = (EditText) findViewById(R.id.meu_carro_detail_colorEditText);
		meu_carro_detail_odometerEditText = (EditText) findViewById(R.id.meu_carro_detail_odometerEditText);
		meu_carro_detail_licenseplateTextView = (EditText) findViewById(R.id.meu_carro_detail_licenseplateTextView);
		meu_carro_detail_anoModeloEditText = (EditText) findViewById(R.id.meu_carro_detail_anoModeloEditText);
		btn_valor_revisao = (Button) findViewById(R.id.btn_valor_revisao);
		progress = (ProgressBar) findViewById(R.id.progress);

		placaUtil = new PlacaUtil();
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.details);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		car = new ModelCar();
		car.setContext(this);

		TextInputLayout tilOdometer = (TextInputLayout) findViewById(R.id.til_odometer);
		tilOdometer.setHint(CustomTextUtil.getKmAtual());
		
		modelMarcas = new ModelMarcas();
		modelMarcas.setContext(this);
		list = modelMarcas.getMarcasArray();
		
		marcaSpinner = (Spinner) findViewById(R.id.marca_spinner);
		dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
			list);       
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		marcaSpinner.setAdapter(dataAdapter);
				
		// Despara assyncTask que carrega dados de car pra tela
		LoadDataTask loadDataTask = new LoadDataTask(this);
		loadDataTask.execute();
	}	

	/**
	 * Selects the car's brand in the spinner and leaves the selection as it is when the brand is
	 * empty. A brand not in the list is inserted before the last entry: with 5 entries it goes to
	 * index 4, the list grows to 6, and size - 2 = 4 selects it.
	 */
	private void atribuiMarcaAoSpinner() {
		if (!car.getMarca().equals("")) {
			boolean achou = false;
			int i = 0;
			for(i=0; i<list.size();i++) {
				if (list.get(i).equals(car.getMarca())) {
					achou = true;
					break;
				}
			}
			if (achou) {
				marcaSpinner.setSelection(i, true);
			} else {
				// Inserting at size - 1 keeps the last entry last, so after the add the new brand
				// sits at size - 2.
				list.add(list.size() -1, car.getMarca());
				dataAdapter.notifyDataSetChanged();
				marcaSpinner.setSelection(list.size() - 2, true);
			}
		}
	}

	/**
	 * Reads the last selected company id from preferences (Long.parseLong throws on non-numeric
	 * text), loads that dealer and hides the button when the dealer has no brand or an empty
	 * revisions URL. Otherwise a click opens the URL in a viewer only if the car's brand equals
	 * the dealer's brand exactly, and shows a toast if not.
	 */
	private void configuraButtonRevisoes() {
		String ultimaEmpresaId = Config.getPreferencesString(Config.ULTIMA_EMPRESAID_SELECIONADA, this);
		long empresId = Long.parseLong(ultimaEmpresaId);
		
		modelDealer = new ModelDealer();
		modelDealer.setContext(this);
		modelDealer.setEmpresa_id(empresId);
		modelDealer.readByEmpresaId();
		// The URL is only read when the brand is not null, because || stops at the first true
		// test.
		if ((modelDealer.getMarcaBandeira() == null) || (modelDealer.getUrlRevisoes().equals("")))  {
			btn_valor_revisao.setVisibility(View.GONE);
		} else {
			btn_valor_revisao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!car.getMarca().equals(modelDealer.getMarcaBandeira())) {
						Toast.makeText(MeuCarroDetailActivity.this,
							getString(R.string.seu_veiculo_deve_ser_da_marca_atendida_pela_concessionaria),	
							Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(modelDealer.getUrlRevisoes()));
						startActivity(intent);
					}
				}
			});			
		}
	}
	
	/**
	 * Attached after populateCar has filled the fields, so the loaded texts do not pass through
	 * these watchers.
	 */
	private void populateListeners() {
		meu_carro_detail_anoModeloEditText.addTextChangedListener(new TextWatcher() {
			Boolean growing = true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			// A single deleted character (count 1, after 0) marks the edit as shrinking, so
			// deleting the "/" from "2015/" leaves "2015" instead of adding the slash straight
			// back.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				growing = true;
			    if (count ==1 && after == 0) {
			        growing = false;
			    }
				
			}
			
			// Typing the fourth digit of "2015" gives length 4 while growing and appends "/"; the
			// append fires the watcher again with length 5, which adds nothing.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 4 && growing) {
					s.append("/");
				}				
			}
		});

		// Opens ModelosActivity titled with the brand at the spinner's current position; the
		// chosen model comes back under SELECT_MODEL.
		meu_carro_detail_modelEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String marcaSelecionada = list.get(marcaSpinner.getSelectedItemPosition());
				Intent it = new Intent(MeuCarroDetailActivity.this, ModelosActivity.class);
				it.putExtra("title", marcaSelecionada);
				startActivityForResult(it, SELECT_MODEL);
				overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			}
		});

		// Without plates the field takes a chassi of up to 30 characters; with plates placaUtil's
		// watcher formats what is typed.
		if (!groupCompany.getUsePlate()) {
			meu_carro_detail_licenseplateTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		} else {
			meu_carro_detail_licenseplateTextView.addTextChangedListener(placaUtil.createValueTextWatcher(meu_carro_detail_licenseplateTextView));
		}
	}

	/**
	 * Menu items route to the gallery or the camera; any other item returns false so the click is
	 * not consumed.
	 */
	public void showPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean ok = true;
				switch (item.getItemId()) {
				case R.id.action_open_gallery:
					chooseExistingImage();
					break;
				case R.id.action_take_picture:
					dispatchTakePictureIntent();
					break;
				default:
					ok = false;
				}
				return ok;
			}
		});				
		inflater.inflate(R.menu.menu_take_picture, popup.getMenu());
		popup.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_meu_carro_detail, menu);
		return true;
	}

	/**
	 * Home finishes, delete asks for confirmation first, and save posts only when validateFields
	 * passes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			finishThisActivity();
			break;
		case R.id.action_delete_carDetail:
			String [] opcoes = getResources().getStringArray(R.array.car_delete_options_array);
			
			// The first option is preselected, so possuiVeiculo stays at its current value unless
			// the user picks another option.
			new AlertDialog.Builder(this, R.style.AlertDialogTheme)
				.setTitle(R.string.realmente_excluir_este_veiculo)
				.setSingleChoiceItems(opcoes, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							possuiVeiculo = (which == 0 ? "SIM" : "NAO");
						}
					})
				.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SendFieldToServer deleteTask = new SendFieldToServer(MeuCarroDetailActivity.this, "delete");
						deleteTask.execute();
					}
				})
				.show();			
			break;
		case R.id.action_save_carDetail:
			if (validateFields()) {
				SendFieldToServer task = new SendFieldToServer(this, "edit");
				task.execute();
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finishThisActivity();
	}

	/**
	 * Always returns RESULT_OK, whether the car was saved, deleted or left unchanged.
	 */
	private void finishThisActivity() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);		
	}
	
	/**
	 * Checks every field instead of stopping at the first error, so all errors show at once, and
	 * clears old errors first so fixed fields lose them. The plate is required; with plates it
	 * must pass placaUtil, which keeps the text that SendFieldToServer later sends. The year field
	 * may be empty, but if filled it must match Util.sAnoModeloRegex.
	 */
	private boolean validateFields() {
		boolean valid = true;
		String text;

		// Placa é obrigatório
		meu_carro_detail_licenseplateTextView.setError(null);
		if (meu_carro_detail_licenseplateTextView.getText().toString().isEmpty()) {
			meu_carro_detail_licenseplateTextView.setError(getText(R.string.required_field));
			valid = false;
		} else {
			if (groupCompany.getUsePlate()) {
				text = meu_carro_detail_licenseplateTextView.getText().toString();
				placaUtil.setLicencePlate(text);
				if (!placaUtil.isValid()) {
					meu_carro_detail_licenseplateTextView.setError(getText(R.string.placa_invalida));
					valid = false;
				}
			}
		}

		// Campo ano_modelo
	    meu_carro_detail_anoModeloEditText.setError(null);
		text = meu_carro_detail_anoModeloEditText.getText().toString();
		Matcher matcher = Util.sAnoModeloRegex.matcher(text);
		if (!matcher.matches() && !text.equals("")) {
			meu_carro_detail_anoModeloEditText.setError(getString(R.string.dados_invalidos));
			valid = false;
		}
		
		return valid;
	}

	/**
	 * Fills the form from car: a masked plate or a raw chassi, the model, the color and the
	 * formatted odometer. The year shows as "fabricação/modelo" only when both parts are
	 * non-empty, and the background picture loads only when a local path is stored.
	 */
	private void populateCar() {
		String value;
		String text;
		
		if (groupCompany.getUsePlate()) {
			text = car.getLicense_plate();
			value = placaUtil.mask(text);
			meu_carro_detail_licenseplateTextView.setText(value);
		} else {
			text = car.getChassi();
			meu_carro_detail_licenseplateTextView.setText(text);			
		}
			
		// The watcher is added before setText, so the loaded odometer also goes through it.
		meu_carro_detail_odometerEditText.addTextChangedListener(
			new NumberTextWatcher(meu_carro_detail_odometerEditText, "#,###,###.##", 0));
		meu_carro_detail_modelEditText.setText(car.getModel());
		meu_carro_detail_colorEditText.setText(car.getColor());
		value = Util.numberFormat(car.getOdometer(), "#,###,###.##", 0, false);
		meu_carro_detail_odometerEditText.setText(value);
		
		if (!car.getAno_fabricacao().equals("") && !car.getAno_modelo().equals("")) {
			text = car.getAno_fabricacao() + "/" + car.getAno_modelo();
			meu_carro_detail_anoModeloEditText.setText(text);
		}
		server_id = car.getServer_id();		
		String imagemLocal = car.getCarPictureLocalPath();
		if (!imagemLocal.equals("")) {
			setBackgroundPicture(imagemLocal);
		}		
	}

	/**
	 * On Android M and later, without the permission the method only asks for it;
	 * onRequestPermissionsResult calls it again once the permission is granted.
	 */
	private void chooseExistingImage() {
		// Para Android M temos que pedir permissão e tratar a resposta
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				requestPermissions(permissions, REQUEST_WRITE_PERMISSION);
			} else {
				Intent chooseIntent = new Intent();
				chooseIntent.setType("image/*");
				chooseIntent.setAction(Intent.ACTION_PICK);
				startActivityForResult(Intent.createChooser(chooseIntent, "Select Picture"), SELECT_PICTURE);			
			}
		} else {
			Intent chooseIntent = new Intent();
			chooseIntent.setType("image/*");
			chooseIntent.setAction(Intent.ACTION_PICK);
			startActivityForResult(Intent.createChooser(chooseIntent, "Select Picture"), SELECT_PICTURE);			
		}
	}
	
    /**
     * grantResults can be empty when the request is interrupted, which counts as a denial here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
    		String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
	        case REQUEST_WRITE_PERMISSION: {
	    		if (grantResults.length > 0
	    			&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    			
	    			chooseExistingImage();
	    		
	    		} else {
	    			// Precisamos ter permissão de acessar o storage
	    			Toast.makeText(this, getString(R.string.precisamos_de_permissao_para_acessar_as_fotos),
	    				Toast.LENGTH_LONG).show();
	    		}
	
	            break;
	        }
        }
    }
 
	/**
	 * Launches the camera only if an app can handle the intent and the image file could be
	 * created; if createImageFile throws, the error is printed and nothing starts.
	 */
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = Config.createImageFile(this);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// Obtem a URI do FileProvider que foi declarado no
				// AndroidManifest, usando o nome de domínio base da app.
				Uri photoURI = FileProvider.getUriForFile(this,
						getApplicationContext().getPackageName()
								+ ".com.br.belreren.provider", photoFile);
				// With EXTRA_OUTPUT the camera writes to the FileProvider URI, so the result is
				// read from that file, not from the returned intent.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			}
		}
	}
	
	/**
	 * Sends a camera or gallery photo to upload, applies a brand pick to the spinner, or puts the
	 * chosen model in the model field.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
			
			// The camera path is read from the "cameraFileName" preference, defaulting to "",
			// instead of from the returned intent.
			SharedPreferences sharedPref = getSharedPreferences(Config.appPreferences, Context.MODE_PRIVATE); 
			mCurrentPhotoPath = sharedPref.getString("cameraFileName","");
			
			SendPictureToServer task = new SendPictureToServer(this, mCurrentPhotoPath);
			task.execute();
			
		} else if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
			// Buscamos a foto selecionada da lista de fotos
			Uri selectedImage = data.getData();
			// Turns the picked URI into a file path via the MediaStore DATA column; the URI is
			// also passed on so the task can copy the image locally.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			mCurrentPhotoPath = picturePath;
			// Processa o arquivo selecionado
			SendPictureToServer task = new SendPictureToServer(this, picturePath, true, selectedImage);
			task.execute();
			
		} else if (requestCode == SELECT_MARCA){
			String retorno_marca;			
			if (data == null) {
				retorno_marca = "";
			} else {
				retorno_marca = data.getStringExtra("SELECIONADO");
			}
			if (!retorno_marca.equals("")) {
				boolean achou = false;
				int i = 0;
				for(i=0; i<list.size();i++) {
					if (list.get(i).equals(retorno_marca)) {
						achou = true;
						break;
					}
				}
				if (achou) {
					marcaSpinner.setSelection(i, true);
				} else {
					list.add(list.size() -1, retorno_marca);
					dataAdapter.notifyDataSetChanged();
					marcaSpinner.setSelection(list.size() - 2, true);
				}
			} else {
				marcaSpinner.setSelection(0, true);						
			}			
		} else if (requestCode == SELECT_MODEL && resultCode == RESULT_OK){
			String retorno_modelo;			
			// A null intent clears the model field.
			if (data == null) {
				retorno_modelo = "";
			} else {
				retorno_modelo = data.getStringExtra("SELECIONADO");
			}
			meu_carro_detail_modelEditText.setText(retorno_modelo);
		}
				
	}

	private void setBackgroundPicture(String imgPath) {
		meu_carro_detail_ImageViewBackground.setImageBitmap(Config.getPic(imgPath));
	}

	//
	// Métodos assincronos para envio dos dados da tela pro servidor
	//
	
	private class LoadDataTask extends AsyncTask<Void, Void, String> {

		private Context context;
		private ProgressDialog progressDialog;

		public LoadDataTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Mostra mensagem de aguarde enquanto carrega os dados
			progressDialog = ProgressDialog.show(context, "",
					MeuCarroDetailActivity.this.getText(R.string.carregando_aguarde), true);
		}

		/**
		 * Returns "ok", or null if anything throws; onPostExecute fills the screen either way.
		 */
		@Override
		protected String doInBackground(Void... params) {

			String retorno = null;
			
			try {
				// Lê dados de company
				GroupCompanyProxy groupCompanyProxy = new GroupCompanyProxy(context);
				groupCompany = groupCompanyProxy.getCompany();		
				
				// Lê dados de car
				car.setId(carId);
				car.read();
				
				retorno = "ok";
			} catch(Exception e) {
				Log.e("CAR DET", "Erro LoadDataTask: " + e.getMessage());
			}
			
			return retorno;
		}

		@Override
		protected void onPostExecute(String retorno) {
			super.onPostExecute(retorno);

			progressDialog.dismiss();

			// populateCar runs before populateListeners so that filling the fields does not
			// trigger the year and plate watchers.
			populateCar();
			atribuiMarcaAoSpinner();
			configuraButtonRevisoes();
			populateListeners();
		}
	}
	
	/**
	 * Uploads an image, links it to the car on the server and then saves its path locally. The
	 * two-argument form is for camera shots (no local copy, no URI); the gallery passes mediaLocal
	 * true and the picked URI.
	 */
	private class SendPictureToServer extends AsyncTask<Void, Void, String> {

		private Context context;
		private String imagePath;
		private boolean mediaLocal;
		private Uri data;

		public SendPictureToServer(Context context, String imagePath) {
			this(context, imagePath, false, null);
		}

		public SendPictureToServer(Context context, String imagePath, Boolean mediaLocal, Uri data) {
			this.context = context;
			this.imagePath = imagePath;
			this.mediaLocal = mediaLocal;
			this.data = data;
		}
		
		/**
		 * Hides the picture and shows the spinner until onPostExecute swaps them back.
		 */
		@Override
		protected void onPreExecute() {
			meu_carro_detail_ImageViewBackground.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		}

		/**
		 * Returns "ok" when the upload answers "error" as "false"; the returned filename and ext
		 * are then posted to /cars/processUploadedImage/<server_id>. In any other case it returns
		 * the raw upload answer, or "" if the upload threw.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String retorno = "";

			try {
				retorno = Config.uploadFileHandler(Config.urlUploadServer, imagePath);
				JSONObject objRetorno = new JSONObject(retorno);
				if (objRetorno.getString("error").equals("false")) {
					retorno = "ok";
					
					String car_id = String.valueOf(server_id);
					String[] keys = { "data[CarsPicture][car_id]",
							"filename", "ext" };
					String[] values = { car_id,
							objRetorno.getString("filename"),
							objRetorno.getString("ext") };
					retorno = Config.downloadUrl("/cars/processUploadedImage/" + car_id, keys, values);
					
					// Only gallery picks are copied to the local "carPicture" path.
					if (mediaLocal) {
						Config.saveCameraFileToLocalPath(context, imagePath, data, "carPicture");
					}
					car.setCarPictureLocalPath(mCurrentPhotoPath);
					car.update();
					retorno = "ok";
				}
			} catch (Exception e) {
				Log.e("POST CAR PICTURE", "Erro ao converter retorno to JSON " + e.getMessage());
				Util.showToastMessage(
					getString(R.string.nao_foi_possivel_processar_a_imagem), Toast.LENGTH_LONG, MeuCarroDetailActivity.this);
			}
			
			return retorno;
		}

		/**
		 * Any result but "ok" is parsed as JSON and its values are joined into a toast:
		 * {"error":"true","message":"x"} shows "true x ". Text that is not JSON, such as "", is
		 * only logged.
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			
			progress.setVisibility(View.GONE);
			meu_carro_detail_ImageViewBackground.setVisibility(View.VISIBLE);
			
			if (s.equals("ok")) {
				setBackgroundPicture(imagePath);
			} else {
		        JSONObject obj;
				try {
					obj = new JSONObject(s);
					Iterator<?> keys = obj.keys();
			        String msg = "";
			        while (keys.hasNext()) {
			        	msg += obj.getString((String) keys.next()) + " ";
			        }
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					Log.e("ERRO: ", " " + e.getMessage());
				}
			}

		}
	}
	
	/**
	 * Posts the form to /cars/<operation>2/<server_id>, for example /cars/edit2/15, with operation
	 * "edit" or "delete", and mirrors a successful result in the local car record.
	 */
	private class SendFieldToServer extends AsyncTask<Void, Void, String> {

		private Context context;
		private String operation;
		private ProgressDialog progressDialog;

		public SendFieldToServer(Context context, String operation) {
			this.context = context;
			this.operation = operation;
		}
		
		/**
		 * Copies the views into car here on the UI thread, before doInBackground reads car.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, "",
					MeuCarroDetailActivity.this.getString(R.string.carregando_aguarde), true);
						
			car.setAnoModeloFabricacao(meu_carro_detail_anoModeloEditText.getText().toString());
			// The combined year text is set first, and separaAnoModelo runs before doInBackground
			// reads getAno_modelo and getAno_fabricacao.
			car.separaAnoModelo();
			car.setModel(meu_carro_detail_modelEditText.getText().toString());
			car.setColor(meu_carro_detail_colorEditText.getText().toString());
			String odometer = Util.limpaMascara(meu_carro_detail_odometerEditText.getText().toString());
			car.setOdometer(odometer);
			String marca = "";
			// Position 0 is saved as an empty brand.
			if (marcaSpinner.getSelectedItemPosition() == 0) {
				marca = "";
			} else {
				marca = list.get(marcaSpinner.getSelectedItemPosition());
			}
			car.setMarca(marca);
			car.setCarPictureLocalPath(null);
			// The plate is taken from placaUtil, which validateFields loads just before a save.
			if (groupCompany.getUsePlate()) {
				car.setLicense_plate(placaUtil.getLicencePlate());
			} else {
				car.setChassi(meu_carro_detail_licenseplateTextView.getText().toString());
			}
			
			// Esconde o teclado
			Util.hideSoftKeyboard(MeuCarroDetailActivity.this);
		}

		/**
		 * On a "message" of "ok", edit updates the local car and remembers its brand, and delete
		 * removes it. Otherwise it returns the "errors" value for onPostExecute to show. If
		 * anything throws, a toast names the action, "salvar" or "excluir", and the last value of
		 * retorno is returned.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String retorno = "";

			try {
				// 						0				1			   2			3				  4				   5				6			   7							8
				String[] keys = { "data[Car][model]", "data[Car][color]", "data[Car][odometer]", "data[Car][ano_modelo]", "data[Car][ano_fabricacao]", "data[Car][possui_veiculo]", "data[Car][marca]", "data[Car][license_plate]", "data[Car][chassi]" };
				String[] values = { car.getModel(),
									car.getColor(), 
									car.getOdometer(), 
									car.getAno_modelo(), 
									car.getAno_fabricacao(), 
									possuiVeiculo,
									car.getMarca(), 
									car.getLicense_plate(),
									car.getChassi() };
				retorno = Config.downloadUrl("/cars/" + operation + "2/" + String.valueOf(server_id), keys, values);
				JSONObject obj;
				obj = new JSONObject(retorno);
				if (obj.getString("message").equals("ok")) {
					retorno = "ok";
					if (operation.equals("edit")) {
						car.update();
						Config.savePreferencesString(Config.ULTIMA_MARCA_SELECIONADA, car.getMarca(), context);
					}
					if (operation.equals("delete")) {
						car.delete();
					}
				} else {
					retorno = obj.getString("errors");
				}
			} catch (Exception e) {
				Log.e("POST DATA", "Erro ao converter retorno to JSON " +  e.getMessage());
				String action = "salvar";
				if (operation.equals("delete")) {
					action = "excluir";
				}
				Util.showToastMessage(
					getString(R.string.nao_foi_possivel_excluir_este_veiculo, action), Toast.LENGTH_LONG, MeuCarroDetailActivity.this);
			}
			
			return retorno;
		}

		/**
		 * On "ok" both operations close the screen, and only edit shows the saved toast; other
		 * results are shown by joining the values of their JSON.
		 */
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			progressDialog.dismiss();
			
			if (s.equals("ok")) {
				if (operation.equals("edit")) {
					Toast.makeText(context, 
							getString(R.string.dados_salvos), Toast.LENGTH_SHORT).show();					
				}
				finishThisActivity();
				
			} else {
		        JSONObject obj;
				try {
					obj = new JSONObject(s);
					Iterator<?> keys = obj.keys();
			        String msg = "";
			        while (keys.hasNext()) {
			        	msg += obj.getString((String) keys.next()) + " ";
			        }
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					Log.e("ERRO: ", " " + e.getMessage());
				}
			}
		}
	}
	
}
